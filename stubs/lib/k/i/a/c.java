// Stand-in for UltraViewPager's indicator build listener (UltraViewPager$1, k.i.a.c); a = the pager.
package k.i.a;

import com.tmall.ultraviewpager.UltraViewPager;

public class c implements e.a {
    public UltraViewPager a;

    public c(UltraViewPager pager) {
        a = pager;
    }
}
