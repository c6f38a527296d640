// Stand-in for UltraViewPager's UltraViewPagerIndicator (k.i.a.e): a dot per page at the bottom.
// d radius, f gravity, g orientation, h-k margins (dp), l/m focus/normal colour, n stroke, r listener.
package k.i.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.tmall.ultraviewpager.UltraViewPager;

public class e extends View {

    public interface a {
    }

    public int d, f, h, i, j, k, l, m;
    public UltraViewPager.b g;
    public Paint n = new Paint(Paint.ANTI_ALIAS_FLAG);
    public a r;
    private ViewPager pager;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public e(Context context) {
        super(context);
        n.setStyle(Paint.Style.STROKE);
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

    public void setIndicatorBuildListener(a listener) {
        r = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        float dp = getResources().getDisplayMetrics().density;
        float rad = d * dp, step = rad * 3;
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() - (k * dp + rad);
        for (int p = 0; p < count; p++, x += step) {
            fill.setColor(p == pager.getCurrentItem() ? l : m);
            canvas.drawCircle(x, y, rad, fill);
            canvas.drawCircle(x, y, rad, n);
        }
    }
}
