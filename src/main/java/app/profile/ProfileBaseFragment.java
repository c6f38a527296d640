/*
 * Base of the profile pages; each one gets its host through callbacks, which
 * ProfileActivity.showPage sets.
 */
package app.profile;

import androidx.fragment.app.Fragment;

import ir.yrajabi.BetterActivity;

public class ProfileBaseFragment extends Fragment
{
	public ProfileCallbacks callbacks;

	public BetterActivity getBetterActivity()
	{
		return (BetterActivity) getActivity();
	}
}
