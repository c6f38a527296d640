// Stand-in for com.alibaba.android:ultraviewpager's UltraViewPager (built on the retired support
// library): auto scroll works, the layout hints are ignored.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class UltraViewPager extends FrameLayout {

    public enum Orientation {HORIZONTAL, VERTICAL}

    // The indicator's build listener: it knows the pager that the indicator is added to.
    public static class IndicatorBuildListener implements UltraViewPagerIndicator.UltraViewPagerIndicatorListener {
        public UltraViewPager pager;

        public IndicatorBuildListener(UltraViewPager pager) {
            this.pager = pager;
        }
    }

    public ViewPager viewPager;
    public UltraViewPagerIndicator pagerIndicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval;
    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            handler.postDelayed(this, interval);
        }
    };

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager);
    }

    public Object getIndicator() {
        return pagerIndicator;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setAutoScroll(int intervalMs) {
        handler.removeCallbacks(scroller);
        interval = intervalMs;
        if (intervalMs > 0) {
            handler.postDelayed(scroller, intervalMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scroller);
        super.onDetachedFromWindow();
    }

    public void setItemRatio(double ratio) {
    }

    public void setRatio(float ratio) {
    }

    public void setMultiScreen(float ratio) {
    }

    /**
     * This method ignores its argument, so a swipe past the last page does not wrap around.
     * UltraViewPager itself makes the pages loop endlessly when given true.
     */
    public void setInfiniteLoop(boolean loop) {
    }

    public void setAutoMeasureHeight(boolean auto) {
    }
}
