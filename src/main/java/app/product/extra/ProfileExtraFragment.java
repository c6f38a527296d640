/*
 * Inflates the profile's extra tab and shows the signed-in username formatted into
 * profile_username. The logout button opens a yes/no confirmation, and a yes calls logout on the
 * host activity through ProfileCallbacks.
 */
package app.product.extra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;

import app.UiUtils;
import app.profile.ProfileCallbacks;
import ir.yrajabi.BetterActivity;
import ui.base.BaseFragment;

/** The profile's fourth tab: the account's username and a logout button. */
public class ProfileExtraFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_extra, container, false);
        // Reads the username from AccountUtils.getUserInfo at the time the view is built; it is
        // not refreshed later.
        UiUtils.setText(rootView, R.id.profile_username, getString(R.string.profile_username, AccountUtils.getUserInfo(getActivity()).username));
        // The yes handler casts the activity to ProfileCallbacks, so the host must implement it or
        // the confirmation throws ClassCastException.
        rootView.findViewById(R.id.profile_logout_btn).setOnClickListener(v ->
                BetterActivity.showMessageDialog(getActivity(), 0, R.string.profile_logout_prompt, 0, R.string.dialog_yes, R.string.dialog_no,
                        null, (dialog, which) -> ((ProfileCallbacks) getActivity()).logout(), null, true));
        return rootView;
    }
}
