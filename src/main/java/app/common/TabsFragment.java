/*
 * Binds the tab strip and pager found in a root view. The pager gets the given adapter, the tab
 * strip mirrors the pager's pages, each tab gets the custom view unless labels are hidden, and the
 * pager opens at viewPos. TabsFragment itself inflates tabs_and_pager and passes no adapter, so it
 * shows no pages.
 */
package app.common;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welmenex.filmaa.R;

import androidx.fragment.app.FragmentPagerAdapter;

import ui.base.BaseFragment;

public class TabsFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{	View rootView = inflater.inflate(R.layout.tabs_and_pager, container, false);
		setupTabs(rootView, null, R.layout.tab, false, 0);
		return rootView;
	}
	
	/**
	 * Setup tabs. Adapter is optional (can be null)
	 */
	static public View setupTabs(final View rootView, FragmentPagerAdapter adapter, int tabLayoutId, boolean hideLabel, int viewPos)
	{	TabLayout tabLayout = rootView.findViewById(R.id.tabs);
		ViewPager pager = rootView.findViewById(R.id.pager);
		
		// set adapter
		pager.setAdapter(adapter);
		// Keeps two pages on each side of the current one alive, so their fragments are not
		// rebuilt on nearby swipes.
		pager.setOffscreenPageLimit(2);

		// RTL
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		
		// Tabs are created here from the adapter's page titles; with a null adapter there are
		// none.
		tabLayout.setupWithViewPager(pager);

		// custom tabs
		if (hideLabel)
		{
			tabLayout.setVisibility(View.GONE);
		}
		else
		{
			// A null adapter skips the loop entirely.
			for(int i = 0; adapter != null && i < adapter.getCount(); i++)
			{
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				if (tab != null)
					tab.setCustomView(tabLayoutId);
			}
		}
		
		// set item
		pager.setCurrentItem(viewPos);

		// touch the next tab, then the current one; any failure is ignored
		try
		{
			// On the last tab, getTabAt(viewPos + 1) returns null and select throws; the catch
			// then skips the second select as well.
			tabLayout.getTabAt(viewPos + 1).select();
			tabLayout.getTabAt(viewPos).select();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return rootView;
	}
}
