/*
 * Shows the signed-in user's profile. onCreateView starts the profile request with id 2;
 * onResponse saves and parses the returned user, and onRequestDone reloads the user info stored by
 * AccountUtils. Both then call refreshProfileView, which fills the title and credit, builds the
 * tabs once and may open the purchase screen. rootView is the shared state: it is null before
 * onCreateView and after onDestroyView, and refreshProfileView and onResponse return early on
 * null. A request error switches to the login page, and the menu offers a confirmed logout.
 */
package app.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.models.ListParams;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.yrajabi.BetterActivity;

import java.util.Locale;
import java.util.Map;

import model.UserInfo;
import app.ProfileTabs;
import app.UiUtils;
import app.network.ProfileRequest;
import app.product.extra.ProfileExtraFragment;

import app.common.TabsFragment;
import app.product.list.ProductListFragment;

import util.PurchaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends ProfileBaseFragment implements ProfileRequest.ProfileResponseListener, View.OnClickListener
{
	public View rootView;
	public UserInfo userInfo;
	/**
	 * Set from the "initialProfileAddCredit" argument; the first refresh that sees it true opens
	 * the purchase screen and clears it.
	 */
	public boolean addCreditPending;

	public final void refreshProfileView()
	{
		// Network callbacks can arrive when there is no view yet, or no longer, and then there is
		// nothing to fill.
		if (this.rootView == null)
			return;

		// refresh data
		
		// title
		getActivity().setTitle(userInfo.name);

		// credit
		this.rootView.findViewById(R.id.profile_credit_layout).setVisibility(View.VISIBLE);
		// Example: a credit of 1234567 is formatted under Locale.US as "1,234,567", prefixed with
		// a space, passed through localizeDigits, then placed between the credit label and the
		// coins word.
		UiUtils.setText(this.rootView, R.id.profile_credit, getString(R.string.profile_credit_amount) + UiUtils.localizeDigits(getActivity(), " " + String.format(Locale.US, "%,d", userInfo.credit))+" "+getActivity().getString(R.string.currency_coins));

		// tabs
		// The tabs are built on the first refresh only: a second adapter would make the lists ask
		// for their first page again. Tab 0 reads userInfo, so userInfo must be set before this runs.
		if (((ViewPager) this.rootView.findViewById(R.id.pager)).getAdapter() == null)
			TabsFragment.setupTabs(this.rootView, new ProfilePagerAdapter(getChildFragmentManager()), R.layout.tab, false, 0);

		// check to launch add credit
		// only do it once
		if (this.addCreditPending)
		{
			this.addCreditPending = false;
			
			Activity context = getActivity();
			// Opens the purchase screen with purchaseType 2 and request code 100; the activity
			// starts it, so the result goes to the activity's onActivityResult, not to this
			// fragment.
			Intent intent = new Intent(context, PurchaseActivity.class);
			intent.putExtra("purchaseType", 2);
			context.startActivityForResult(intent, 100);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_profile, container, false);

		// hide credit until we fetch
		rootView.findViewById(R.id.profile_credit_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.profile_credit_btn).setOnClickListener(this);

		// fetch the profile; the result arrives in onResponse and onRequestDone
		FragmentActivity context = getActivity();
		Map<String, String> userAndToken = AccountUtils.getUserAndToken(context, null);
		// The id 2 given here is the one onRequestDone checks for.
		ProfileRequest request = new ProfileRequest(context, userAndToken, 2, this, true);
		request.execute("ProfileUtils");

		Bundle bundle = getArguments();
		// The flag is read once and then set false in the arguments bundle itself, so a later
		// onCreateView of this fragment reads false.
		if (bundle != null)
		{
			// check to add credit
			this.addCreditPending = bundle.getBoolean("initialProfileAddCredit", false);
			
			// clear add credit
			bundle.putBoolean("initialProfileAddCredit", false);
		}
		
		return rootView;
	}

	@Override
	public void onResponse(int requestId, JSONObject response)
	{
		// the user left before the answer: there is no screen or context to fill
		if (this.rootView == null)
			return;
		try
		{
			// save user info
			AccountUtils.saveUserInfo(getActivity(), response, false);

			// parse user info
			this.userInfo = new UserInfo();
			// A response without a "user" object throws JSONException and shows the bad-response
			// toast; the info already saved by saveUserInfo stays.
			this.userInfo.parse(response.getJSONObject("user"));

			// refresh
			refreshProfileView();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			BetterActivity.showToast(getBetterActivity(), R.layout.toast, R.id.toast_text, getString(R.string.profile_network_bad_response), Toast.LENGTH_LONG, BetterActivity.ToastType.TOAST_ERROR, 0);
		}
	}

	@Override
	public void onError(int requestId)
	{
		// Any request error leaves the profile and shows the login page through the callbacks.
		callbacks.showPage(PageType.PAGE_LOGIN);
	}

	@Override
	public boolean shouldRetry()
	{
		return false;
	}

	@Override
	public boolean onRequestDone(int requestId, boolean success)
	{
		// Only request 2 is handled; success is not checked, so the view is refreshed from the
		// stored user info either way.
		if (requestId == 2)
		{ // Profile
			this.userInfo = AccountUtils.getUserInfo(getActivity());
			refreshProfileView();
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.profile_credit_btn:
				// start
				PurchaseUtils.startPurchase(getActivity(), 0, 100);
				break;
		}
	}
	
	public ProfileFragment() { }

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Marks the view as gone for later network callbacks.
		this.rootView = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.action_logout:
				// Only the positive button has a listener, which calls callbacks.logout; the
				// negative button passes none.
				BetterActivity.showMessageDialog(getActivity(), 0, R.string.profile_logout_prompt, 0, R.string.dialog_yes, R.string.dialog_no, null,
						new DialogInterface.OnClickListener()
						{ // positive
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								callbacks.logout();
							}
						}, null, true);

				return true;

		}
		return super.onOptionsItemSelected(item);
	}
	
	public class ProfilePagerAdapter extends FragmentPagerAdapter
	{
		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// getItem builds positions 0 to 3 only and returns null for any other position.
			return ProfileTabs.titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return getString(ProfileTabs.titles[position]);
		}
		
		@Override
		public Fragment getItem(int position)
		{
			Fragment f = null;
			switch(position)
			{
				case 0:
					f = new ProfileInfoFragment();
					
					// user info is already fetched.
					Bundle profileBundle = new Bundle();
					// Email, phone and birth year go in as arguments; ProfileInfoFragment reads
					// them back in onCreate under the same keys.
					profileBundle.putString(ProfileInfoFragment.USER_EMAIL, userInfo.email);
					profileBundle.putString(ProfileInfoFragment.USER_PHONE, userInfo.phone);
					profileBundle.putInt(ProfileInfoFragment.USER_BIRTHYEAR, userInfo.birthYear);
					f.setArguments(profileBundle);
					
					// pass callbacks
					((ProfileInfoFragment)f).callbacks = callbacks;
					
					break;
				case 1: // purchases
					ListParams purchaseParams = new ListParams();
					// Positions 1 and 2 differ only in which ListParams field is set to "1":
					// purchases here, bookmarked below.
					purchaseParams.purchases = "1";
					f = new ProductListFragment(purchaseParams, true, false);
					break;
				case 2: // favorites
					ListParams favoriteParams = new ListParams();
					favoriteParams.bookmarked = "1";
					f = new ProductListFragment(favoriteParams, true, false);
					break;
				case 3: // extra
					f = new ProfileExtraFragment();
					break;
			}

			return f;
		}
	}
}
