/*
 * Shows the email, phone and birth year handed over as arguments and forwards an edit tap to the
 * callbacks. The values are read from the arguments in onCreate and drawn in onCreateView, so they
 * must be in the bundle before the fragment is created. It also answers profile requests: a
 * response with id 3, or any error, switches to the login page.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmenex.filmaa.R;

import app.UiUtils;
import app.network.ProfileRequest;

import org.json.JSONObject;

public class ProfileInfoFragment extends ProfileBaseFragment implements View.OnClickListener, ProfileRequest.ProfileResponseListener
{
	/**
	 * Bundle keys shared with ProfilePagerAdapter, which fills them for page 0.
	 */
	static final String USER_EMAIL = "userEmail";
	static final String USER_PHONE = "userPhone";
	static final String USER_BIRTHYEAR = "userBirthyear";

	public String userEmail;
	public String userPhone;
	public int userBirthYear;

	public ProfileInfoFragment() {
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.profile_edit_btn:
				// show edit page
				if (callbacks != null)
					callbacks.onEditRequested();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_profile_info, container, false);

		// set callbacks
		rootView.findViewById(R.id.profile_edit_btn).setOnClickListener(this);

		// display user data
		String userPhoneLocalized = UiUtils.localizeDigits(getActivity(), this.userPhone);

		UiUtils.setText(rootView.findViewById(R.id.profile_phonenumber), userPhoneLocalized);
		UiUtils.setText(rootView.findViewById(R.id.profile_email), this.userEmail);
		// Example: birth year 1990 shows as the birth-year label, a space, then "1990" passed
		// through localizeDigits; a missing argument shows 0.
		UiUtils.setText(rootView.findViewById(R.id.profile_birthyear), getString(R.string.profile_reg_birthyear) + " " + UiUtils.localizeDigits(getActivity(), String.valueOf(this.userBirthYear)));
		((ImageView)rootView.findViewById(R.id.profile_avatar)).setImageResource(R.drawable.profile);
		// The activity must implement ProfileCallbacks or this cast throws ClassCastException; it
		// replaces any callbacks set by ProfilePagerAdapter.
		callbacks = (ProfileCallbacks) getActivity();
		return rootView;
	}

	@Override
	public void onResponse(int requestId, JSONObject data)
	{
		// switch to login view
		switch(requestId)
		{
			case 3:
				try
				{
					// An exception from showPage is printed and dropped, so this page stays on
					// screen.
					callbacks.showPage(PageType.PAGE_LOGIN);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onError(int requestId)
	{
		callbacks.showPage(PageType.PAGE_LOGIN);
	}

	@Override
	public boolean shouldRetry() { return false; }

	@Override
	public boolean onRequestDone(int requestId, boolean success) { return false; }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		if (bundle != null)
		{
			this.userEmail = bundle.getString(USER_EMAIL);
			this.userPhone = bundle.getString(USER_PHONE);
			// getInt returns 0 when the key is missing.
			this.userBirthYear = bundle.getInt(USER_BIRTHYEAR);
		}
	}

}
