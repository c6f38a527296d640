/*
 * Fixed tables of resource ids: four thumbnail drawables, four profile tab titles, and the four
 * tab titles of a product screen and of a pack screen. The product and pack tables differ only in
 * their third entry.
 */
package app;

import com.welmenex.filmaa.R;

/** Tables of the tabbed screens and the placeholder colours of product cards. */
public class ProfileTabs {

    public static final int[] thumbs = {R.drawable.thumb_0, R.drawable.thumb_1,
            R.drawable.thumb_2, R.drawable.thumb_3};

    public static final int[] titles = {R.string.profile_tab_info, R.string.profile_tab_purchases,
            R.string.profile_tab_favorites, R.string.profile_tab_extra};

    public static final int[] PRODUCT_TABS = {R.string.product_tab_details,
            R.string.product_tab_summary, R.string.product_tab_related, R.string.product_tab_comments};

    public static final int[] PACK_TABS = {R.string.product_tab_details,
            R.string.product_tab_summary, R.string.product_tab_items, R.string.product_tab_comments};
}
