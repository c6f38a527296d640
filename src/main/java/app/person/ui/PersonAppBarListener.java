/*
 * Watches the app bar's scroll offset on the person screen. Near the expanded state it hides the
 * title and asks for a refresh if the person info has not loaded yet. Past the threshold it marks
 * content as refreshing and fades the title in.
 */
package app.person.ui;

import com.google.android.material.appbar.AppBarLayout;
import com.welmenex.irib.market.person.PersonActivity;

public class PersonAppBarListener implements AppBarLayout.OnOffsetChangedListener {

    public final PersonActivity activity;
    public final int offsetThreshold;

    public PersonAppBarListener(PersonActivity activity, int offsetThreshold) {
        this.activity = activity;
        this.offsetThreshold = offsetThreshold;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is zero when the bar is fully expanded and grows more negative as it
        // collapses.
        if (verticalOffset > -offsetThreshold) {
            activity.titleView.setAlpha(0);
            if (!activity.personInfo.loaded) {
                activity.contentController.requestRefresh(true);
            }
            return;
        }
        activity.contentController.setRefreshing(true);
        // fade the title in as the app bar scrolls past the threshold
        float percentage = (float) Math.abs(offsetThreshold + verticalOffset) / appBarLayout.getTotalScrollRange();
        // With threshold 100, total range 400 and offset -300: |100 - 300| / 400 = 0.5, so alpha
        // becomes 1.0.
        activity.titleView.setAlpha(percentage * 2);
    }
}
