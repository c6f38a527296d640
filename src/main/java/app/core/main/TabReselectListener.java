package app.core.main;

import com.roughike.bottombar.OnTabReselectListener;
import com.welmenex.irib.MainActivity;

/** A tap on the current tab searches in its section. */
public class TabReselectListener implements OnTabReselectListener {

    private final MainActivity activity;

    public TabReselectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReSelected(int tabId) {
        MainActivity.startSearchFrom(activity);
    }
}
