package com.welmenex.irib.ui;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welmenex.filmaa.R;

import app.common.TabsFragment;
import ir.yrajabi.BetterActivity;

/** An activity whose layout holds a TabLayout `tabs` over a ViewPager `pager`. */
public class TabbedActivity extends BetterActivity {
    public ViewPager viewPager;

    public void setupTabs(FragmentPagerAdapter adapter, int tabLayoutRes) {
        TabsFragment.setupTabs(findViewById(android.R.id.content), adapter, tabLayoutRes, false, 0);
        viewPager = findViewById(R.id.pager);
    }
}
