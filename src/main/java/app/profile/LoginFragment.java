/*
 * Shows a username and password form and sends both as profile request 1 when the button is
 * tapped. A refusal or a network error appears in the error text. A success saves the returned
 * user and token through AccountUtils and then hands control to the hosting activity through
 * callbacks, which ProfileActivity.showPage sets before the fragment is shown.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import app.network.ProfileRequest;

import org.json.JSONObject;

/** Login page: username and password are sent as profile request 1. */
public class LoginFragment extends ProfileBaseFragment implements View.OnClickListener, ProfileRequest.ProfileResponseListener
{
	public EditText userField, passField;
	public TextView errorText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		userField = rootView.findViewById(R.id.login_username);
		passField = rootView.findViewById(R.id.login_password);
		errorText = rootView.findViewById(R.id.login_error);
		rootView.findViewById(R.id.login_btn).setOnClickListener(this);
		getActivity().setTitle(R.string.login_title);
		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		// Clears the previous attempt's message so it doesn't linger while the new request runs.
		errorText.setText(null);
		Map<String, String> params = new HashMap<>();
		params.put("username", userField.getText().toString());
		params.put("password", passField.getText().toString());
		new ProfileRequest(getActivity(), params, 1, this, true).execute(BetterActivity.REQUEST_TAG);
	}

	@Override
	public void onResponse(int requestId, JSONObject response)
	{
		// a refusal comes as {"error": message for the user}
		if (response.has("error"))
		{
			// The server's own wording is shown, and the form keeps its input so the user can
			// correct it and tap again.
			errorText.setText(response.optString("error"));
			return;
		}
		// The account is stored before onLoggedIn, so whatever page the host shows next already
		// reads the new user.
		AccountUtils.saveUserInfo(getActivity(), response, true);
		callbacks.onLoggedIn();
	}

	@Override
	public void onError(int requestId)
	{
		// Unlike a refusal, this path has no server text, so a fixed message is shown instead.
		errorText.setText(R.string.profile_network_bad_response);
	}

	@Override
	public boolean shouldRetry() { return false; }

	@Override
	public boolean onRequestDone(int requestId, boolean success) { return false; }
}
