/*
 * Hosts the login, profile and profile-edit pages in one container and swaps them through showPage
 * as the fragments call back. The post-login action and the optional deep link are read from the
 * intent once, in onCreate. onLoggedIn uses them to set the result and then either shows the
 * profile, opens the link in MainActivity, or finishes. Logout and profile saves go out as profile
 * requests 3 and 4, and only replies to request 4 are acted on.
 */
package app.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;
import com.welmenex.irib.MainActivity;

import ir.yrajabi.BetterActivity;

import java.util.Map;

import app.network.ProfileRequest;

import org.json.JSONObject;

/**
 * Hosts the login and profile pages. Started by AppUtils.openLogin or openLoginForResult with the
 * action to take after a login ("actionAfterLogin") and, from the latter, a deep link to open then
 * ("deepLinkUrl").
 */
public class ProfileActivity extends BetterActivity implements ProfileCallbacks, ProfileRequest.ProfileResponseListener
{
	public PostLoginAction action;
	public String url;
	// arguments of every ProfileFragment shown, so "initialProfileAddCredit" is used once
	public Bundle profileArgs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		profileArgs = getIntent().getExtras();
		action = (PostLoginAction) getIntent().getSerializableExtra("actionAfterLogin");
		// Without the extra, the activity behaves as a plain profile screen that stays open after
		// login.
		if (action == null)
			action = PostLoginAction.POR_SHOW_PROFILE;
		url = getIntent().getStringExtra("deepLinkUrl");
		showPage(AccountUtils.isLoggedIn(this) ? PageType.PAGE_PROFILE : PageType.PAGE_LOGIN);
	}

	@Override
	public void showPage(PageType page)
	{
		ProfileBaseFragment f;
		switch (page)
		{
			case PAGE_PROFILE:
				f = new ProfileFragment();
				f.setArguments(profileArgs);
				break;
			case PAGE_EDIT:
				f = new ProfileEditFragment();
				break;
			default:
				f = new LoginFragment();
		}
		f.callbacks = this;
		// commitAllowingStateLoss lets this run from network callbacks that may arrive after the
		// activity's state was saved, where a plain commit would throw.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commitAllowingStateLoss();
	}

	@Override
	public void onLoggedIn()
	{
		// Adding 1 keeps the result code above 0, which is RESULT_CANCELED, so the first action
		// gives 1 and a caller can still tell a login from a cancel.
		setResult(action.ordinal() + 1);
		if (url != null)
			startActivity(new Intent(this, MainActivity.class).setData(Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// With no deep link and the default action, the screen stays and shows the profile; in
		// every other case, including after MainActivity was started, it closes.
		if (url == null && action == PostLoginAction.POR_SHOW_PROFILE)
			showPage(PageType.PAGE_PROFILE);
		else
			finish();
	}

	@Override
	public void logout()
	{
		// The request is built before AccountUtils.logout, so getUserAndToken still finds the user
		// and token to send.
		new ProfileRequest(this, AccountUtils.getUserAndToken(this, null), 3, this, false).execute(REQUEST_TAG);
		AccountUtils.logout(this);
		showPage(PageType.PAGE_LOGIN);
	}

	@Override
	public void onEditRequested()
	{
		showPage(PageType.PAGE_EDIT);
	}

	@Override
	public void onEditCancelled()
	{
		showPage(PageType.PAGE_PROFILE);
	}

	@Override
	public void saveProfile(String name, int birthYear, boolean male)
	{
		Map<String, String> params = AccountUtils.getUserAndToken(this, null);
		params.put("name", name);
		params.put("birthyear", String.valueOf(birthYear));
		// Gender is sent as "1" for male and "2" otherwise.
		params.put("gender", male ? "1" : "2");
		new ProfileRequest(this, params, 4, this, true).execute(REQUEST_TAG);
	}

	@Override
	public void onResponse(int requestId, JSONObject response)
	{
		if (requestId == 4)
		{
			// A reply without a token keeps the stored one, because saveUserInfo only overwrites
			// the token when the response has it.
			AccountUtils.saveUserInfo(this, response, false);
			showPage(PageType.PAGE_PROFILE);
		}
	}

	@Override
	public void onError(int requestId)
	{
		if (requestId == 4)
			showToast(R.string.profile_network_bad_response, Toast.LENGTH_LONG, ToastType.TOAST_ERROR);
	}

	@Override
	public boolean shouldRetry() { return false; }

	@Override
	public boolean onRequestDone(int requestId, boolean success) { return false; }
}
