// Stands in for com.github.yasevich:endless-recyclerview (EndlessRecyclerView, not served): a
// RecyclerView that asks its Pager for the next page when its last item is visible.
package com.github.yasevich.endlessrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EndlessRecyclerView extends RecyclerView {

    public interface Pager {
        boolean shouldLoad();

        void loadNextPage();
    }

    private Pager pager;

    private final Runnable ask = new Runnable() {
        @Override
        public void run() {
            LayoutManager lm = getLayoutManager();
            if (pager != null && lm instanceof LinearLayoutManager && lm.getItemCount() > 0
                    && ((LinearLayoutManager) lm).findLastVisibleItemPosition() == lm.getItemCount() - 1
                    && pager.shouldLoad()) {
                pager.loadNextPage();
            }
        }
    };

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        removeCallbacks(ask);
        post(ask);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        onScrolled(0, 0);
    }
}
