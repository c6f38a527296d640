/*
 * Wraps a swipe-to-refresh layout for fragments that load their own data: a pull gesture calls the
 * subclass's loadData, and showRefreshing and hideRefreshing toggle the spinner by hand.
 * setupRefreshLayout must run before any other method here, because each of them dereferences
 * refreshLayout.
 */
package app.common;

import android.os.Handler;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welmenex.filmaa.R;

import ui.base.BaseFragment;

public abstract class RefreshableFragment extends BaseFragment
{
    public SwipeRefreshLayout refreshLayout;

    public void disableRefresh()
    {
        refreshLayout.setEnabled(false);
    }

    public abstract void loadData();

    public void setupRefreshLayout(View rootView, int refreshLayoutId)
    {
        refreshLayout = rootView.findViewById(refreshLayoutId);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs on every pull once the gesture passes the trigger distance set below.
                loadData();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.theme_accent, R.color.theme_main);

        // The pull must travel 128 pixels before onRefresh fires and loadData is called.
        refreshLayout.setDistanceToTriggerSync(128);
    }

    public void showRefreshing()
    {
        // posted so the indicator is set from the message queue
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    public void hideRefreshing()
    {
        refreshLayout.setRefreshing(false);
    }

}
