// Stand-in for UltraViewPager's UltraViewPagerIndicator: a dot per page at the bottom; margins in dp.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class UltraViewPagerIndicator extends View {

    public interface UltraViewPagerIndicatorListener {
    }

    public int radius, gravity, marginLeft, marginTop, marginRight, marginBottom, focusColor, normalColor;
    public UltraViewPager.Orientation orientation;
    public Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    public UltraViewPagerIndicatorListener indicatorBuildListener;
    private ViewPager pager;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UltraViewPagerIndicator(Context context) {
        super(context);
        paintStroke.setStyle(Paint.Style.STROKE);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    public void setIndicatorBuildListener(UltraViewPagerIndicatorListener listener) {
        indicatorBuildListener = listener;
    }

    /**
     * Dots are always centred in one row at the bottom, using only radius and marginBottom, and
     * gravity, orientation and the other margins are ignored. UltraViewPager's own indicator
     * honours those settings.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        float dp = getResources().getDisplayMetrics().density;
        float rad = radius * dp, step = rad * 3;
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() - (marginBottom * dp + rad);
        for (int p = 0; p < count; p++, x += step) {
            fill.setColor(p == pager.getCurrentItem() ? focusColor : normalColor);
            canvas.drawCircle(x, y, rad, fill);
            canvas.drawCircle(x, y, rad, paintStroke);
        }
    }
}
