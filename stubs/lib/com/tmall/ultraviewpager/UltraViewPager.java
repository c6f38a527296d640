// Stand-in for com.alibaba.android:ultraviewpager's UltraViewPager (built on the retired support
// library): f = the ViewPager, g = the indicator; auto scroll works, the layout hints are ignored.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class UltraViewPager extends FrameLayout {

    public enum b {HORIZONTAL, VERTICAL}

    public ViewPager f;
    public k.i.a.e g;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval;
    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = f.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                f.setCurrentItem((f.getCurrentItem() + 1) % adapter.getCount());
            }
            handler.postDelayed(this, interval);
        }
    };

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        f = new ViewPager(context);
        addView(f);
    }

    public Object getIndicator() {
        return g;
    }

    public void setAdapter(PagerAdapter adapter) {
        f.setAdapter(adapter);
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

    public void setInfiniteLoop(boolean loop) {
    }

    public void setAutoMeasureHeight(boolean auto) {
    }
}
