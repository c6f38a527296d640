/*
 * Hosts the app's main screen: a drawer, a bottom bar, a toolbar, a slides pager and a container
 * that shows one Section's fragment at a time. showSection picks that fragment and its title, sets
 * currentSection (which startSearch later reads) and saves the section in default shared
 * preferences. Deep links, drawer items, menu items and static callers all end in showSection,
 * showGiftCodeDialog or a new activity. Slides arrive through onSlidesLoaded, which rebuilds the
 * pager adapter and indicator on every call; dispatchSlides with a null array empties and hides
 * the pager. onCreate assigns the view fields that every later handler reads.
 */
package com.welmenex.irib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.AppUtils;
import app.UiUtils;
import app.core.main.AboutFragment;
import app.core.main.DrawerToggle;
import app.core.main.GiftCodeDialog;
import app.core.main.TabReselectListener;
import app.core.main.TabSelectListener;
import app.core.main.Utils;
import app.core.main.cache.CacheUtils;
import app.core.main.channels.ChannelCategoryFragment;
import app.core.main.channels.ChannelsFragment;
import app.core.main.market.category.CategoriesFragment;
import app.core.main.market.home.GenresFragment;
import app.core.main.market.home.HomeFragment;
import app.core.main.market.home.SlidesAdapter;
import app.core.main.market.home.SlidesListener;
import app.core.main.market.model.Slide;
import app.core.rating.MarketUtils;
import app.person.ui.PersonListFragment;
import app.product.list.ProductListFragment;
import app.profile.PostLoginAction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;
import com.welmenex.irib.download.DownloadsActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.person.PersonsListActivity;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.service.pull.ui.MessagesDbActivity;
import com.roughike.bottombar.BottomBar;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.UltraViewPagerIndicator;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.PurchaseUtils;

public class MainActivity extends BetterActivity implements SlidesListener, SlidesAdapter.Listener {

    /**
     * Screens the main container can show. showSection maps each one to a title string and a
     * fragment, and saves its name() under "last_section", so renaming a constant changes the
     * stored value.
     */
    public enum Section {
        SECTION_MOVIES,
        SECTION_CLIPS,
        SECTION_WEBCAM,
        SECTION_TV,
        SECTION_RADIO,
        SECTION_ZIARAT,
        SECTION_GENRES,
        SECTION_CATS,
        SECTION_PERSONS,
        SECTION_MAIN,
        SECTION_BOOKMARKS
    }

    /**
     * Time in milliseconds of the last back press that only showed the exit hint. It starts at 0,
     * so the first press can never exit.
     */
    public long lastBackPressTime;
    public BottomBar bottomBar;
    /**
     * Set by showSection before the fragment is built; startSearch reads it to choose between
     * person and product search.
     */
    public Section currentSection;
    public NavigationView navigationView;
    public UltraViewPager slidesPager;
    /**
     * Parsed slides in shuffled order; created in onCreate, then cleared and refilled on each
     * onSlidesLoaded call.
     */
    public List<Slide> slides;
    /**
     * Interval received with the last slides load and passed to setAutoScroll.
     */
    public int autoScrollTime;
    public AppBarLayout appBarLayout;
    public DrawerLayout drawerLayout;

    /**
     * Static entry point for code that holds a MainActivity reference; it only forwards to
     * showSection.
     */
    public static void navigateToSection(MainActivity activity, Section s) {
        activity.showSection(s);
    }

    /**
     * Static wrapper that forwards to startSearch.
     */
    public static void startSearchFrom(MainActivity activity) {
        activity.startSearch();
    }

    /**
     * The Persons section opens the person list; every other section, including null before any
     * section is shown, opens the product list. Both receive expandSearch=true.
     */
    public final void startSearch() {
        Intent i = new Intent(this,
                (currentSection == Section.SECTION_PERSONS) ? PersonsListActivity.class : ProductsListActivity.class
        );
        i.putExtra("expandSearch", true);
        startActivity(i);
    }

    /**
     * Maps the launch intent's URI to a section or to the gift code dialog. A URI with no data, no
     * scheme, no usable path or no matching path leaves the screen unchanged.
     */
    public final void handleDeepLink() {
        final Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return;
        }
        String path;
        // Example: a custom-scheme URI with host videos and path /movies gives /videos/movies,
        // which the checks below turn into SECTION_MOVIES.
        if (scheme.equals("filmaa")) {
            path = "/" + uri.getHost() + uri.getPath(); // with the custom scheme the host is the first path segment.
        } else {
            path = uri.getPath();
        }
        if (path == null) {
            return;
        }
        Section section = null;
        // Only the prefix and the suffix are tested, so /videos/a/movies also selects movies, and
        // /videos with any other ending selects nothing.
        if (path.startsWith("/videos")) {
            if (path.endsWith("movies")) {
                section = Section.SECTION_MOVIES;
            } else if (path.endsWith("clips")) {
                section = Section.SECTION_CLIPS;
            }
        } else if (path.startsWith("/channels")) {
            if (path.endsWith("tv")) {
                section = Section.SECTION_TV;
            } else if (path.endsWith("radio")) {
                section = Section.SECTION_RADIO;
            } else if (path.endsWith("webcam")) {
                section = Section.SECTION_WEBCAM;
            }
        } else if (path.startsWith("/giftcode")) {
            // A missing code parameter gives null, which opens the ordinary dialog with no code
            // filled in.
            String code = uri.getQueryParameter("code");
            showGiftCodeDialog(code);
            return;
        }
        if (section != null) {
            showSection(section);
        }
    }

    /**
     * Show the gift code dialog, or ask the user to log in first if not logged-in.
     *
     * @param code null for no-deep links, or code for deep-links.
     */
    public final void showGiftCodeDialog(String code) {
        String deepLinkUrl = null;
        if (code != null) {
            // The code is placed in a URL and handed to the login screen together with
            // POR_GIFTCODE_SUBMIT; with no code, null is passed instead.
            deepLinkUrl = "http://videoapp.example/giftcode/?code=" + code;
        }
        if (!AccountUtils.isLoggedIn(this)) {
            AppUtils.openLoginForResult(this, PostLoginAction.POR_GIFTCODE_SUBMIT, deepLinkUrl, 0);
        } else {
            GiftCodeDialog d = new GiftCodeDialog();
            // codeToSubmit is set only when a code exists; otherwise the dialog gets no arguments
            // at all.
            if (code != null) {
                Bundle args = new Bundle();
                args.putString("codeToSubmit", code);
                d.setArguments(args);
            }
            d.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme_Gray);
            d.show(getSupportFragmentManager(), "GiftCodeDialog");
        }
    }

    /**
     * Replaces the container's fragment with the one for s, sets the toolbar title and saves s as
     * the last section. Movies, clips and main all get a plain HomeFragment with no arguments, so
     * they differ only by title.
     */
    public final void showSection(Section s) {
        int titRes;
        switch (s) {
            case SECTION_MOVIES:
                titRes = R.string.main_film;
                break;
            case SECTION_CLIPS:
                titRes = R.string.main_clip;
                break;
            case SECTION_WEBCAM:
                titRes = R.string.main_cams;
                break;
            case SECTION_TV:
                titRes = R.string.main_tv;
                break;
            case SECTION_RADIO:
                titRes = R.string.main_radio;
                break;
            case SECTION_ZIARAT:
                titRes = R.string.main_ziarat;
                break;
            case SECTION_GENRES:
                titRes = R.string.main_genres;
                break;
            case SECTION_CATS:
                titRes = R.string.main_cats;
                break;
            case SECTION_PERSONS:
                titRes = R.string.main_persons;
                break;
            case SECTION_MAIN:
                titRes = R.string.main_featured;
                break;
            case SECTION_BOOKMARKS:
                titRes = R.string.profile_section_favorites;
                break;
            default:
                titRes = R.string.app_name;
                break;
        }
        final String titleString = getString(titRes);

        Bundle args = new Bundle();
        Fragment selFr;
        // currentSection changes before the fragment is built, so startSearch sees the new section
        // even before the transaction runs.
        currentSection = s;
        switch (s) {
            case SECTION_MOVIES:
            case SECTION_CLIPS:
            case SECTION_MAIN:
                selFr = new HomeFragment();
                break;
            case SECTION_GENRES:
                selFr = new GenresFragment();
                break;
            case SECTION_CATS:
                selFr = new CategoriesFragment();
                break;
            case SECTION_TV:
                selFr = new ChannelsFragment();
                // chType selects the channel kind: 0 for TV, 1 for radio, 2 for webcam and for the
                // ziarat category view, which also passes chCat 1.
                args.putInt("chType", 0);
                break;
            case SECTION_RADIO:
                selFr = new ChannelsFragment();
                args.putInt("chType", 1);
                break;
            case SECTION_ZIARAT:
                selFr = new ChannelCategoryFragment();
                args.putInt("chType", 2);
                args.putInt("chCat", 1);
                break;
            case SECTION_WEBCAM:
                selFr = new ChannelsFragment();
                args.putInt("chType", 2);
                break;
            case SECTION_PERSONS:
                selFr = new PersonListFragment();
                args.putBoolean("personFullList", true);
                break;
            case SECTION_BOOKMARKS:
                selFr = new ProductListFragment();
                ListParams p = new ListParams();
                // The fragment receives a ListParams limited to bookmarked items.
                p.bookmarked = "1";
                args.putParcelable("productsParams", p);
                // Passing null slides through the listener clears the slides list and hides the
                // pager, so the bookmarks screen shows no slides.
                dispatchSlides(this, null, 0);
                break;
            default:
                selFr = new HomeFragment();
                break;
        }
        selFr.setArguments(args);

        // commit() runs asynchronously, and the replace is not added to the back stack, so
        // switching sections never creates entries for onBackPressed to pop.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_from_left, R.anim.push_to_right, 0, 0)
                .replace(R.id.container, selFr)
                .commit();

        if (titleString != null) {
            toolbar.setTitle(" " + titleString);
        }

        // apply() writes asynchronously. The stored value is the constant's name, such as
        // SECTION_TV.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("last_section", currentSection.name())
                .apply();
    }

    public void openProfile() {
        AppUtils.openLogin(this, PostLoginAction.POR_SHOW_PROFILE);
        drawerLayout.closeDrawers();
    }

    /**
     * Each item either sets an intent or a URL that is opened at the end, or does its own work and
     * leaves both null (subscription, gift code, help). The about dialog returns early. An unknown
     * id opens nothing.
     */
    public void onDrawerItemSelected(MenuItem item) {
        Intent i = null;
        String url = null;
        switch (item.getItemId()) {
            case R.id.subscription:
                PurchaseUtils.startPurchase(this, 0, 0);
                break;
            case R.id.giftcode:
                showGiftCodeDialog(null);
                break;
            case R.id.persons:
                i = new Intent(this, PersonsListActivity.class);
                break;
            case R.id.messages:
                i = new Intent(this, MessagesDbActivity.class);
                break;
            case R.id.bookmarks:
                i = new Intent(this, ProductsListActivity.class);
                ListParams p = new ListParams();
                p.bookmarked = "1";
                i.putExtra("productsParams", p);
                // The bookmarks list opens sortable and with caching off, and the intent is
                // limited to this app's package.
                i.putExtra("productsSortable", true);
                i.putExtra("productsUseCache", false);
                i.setPackage(this.getPackageName());
                break;
            case R.id.other_apps:
                // If the store helper cannot show the other apps it returns false, and a fallback
                // web page is opened instead.
                if (!MarketUtils.showOtherApps(this, Utils.getStoreMarket(), this.getPackageName())) {
                    url = "http://vendor.example/apps/dl.php?flavor=googleplay";
                }
                break;
            case R.id.aboutus:
                FragmentManager fragmentManager = getSupportFragmentManager();
                AboutFragment about = new AboutFragment();
                about.show(fragmentManager, "AboutFragment");
                return;
            case R.id.downloads:
                i = new Intent(this, DownloadsActivity.class);
                break;
            case R.id.help:
                String helpUrl = Utils.getHelpUrl(this);
                // The device's language code is appended to the help URL, so an English device
                // opens that URL with en added to the end.
                String lang = getResources().getConfiguration().locale.getLanguage();
                WebActivity.start(this, helpUrl + lang, false, false);
                break;
            case R.id.telegram:
                url = getString(R.string.telegram_link);
                break;
            case R.id.instagram:
                url = getString(R.string.instagram_link);
                break;
            case R.id.news:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://news.videoapp.example"));
                break;
        }
        // An intent takes priority over a URL. When neither was set, nothing more happens.
        if (i != null) {
            startActivity(i);
        } else if (url != null) {
            Utils.openUrl(this, url);
        }
    }

    /**
     * Rebuilds the slides pager from a JSON array of objects with link, bgcolor and bg fields. A
     * null array, an empty array or a parse failure on the first element leaves no slides, which
     * hides the pager.
     */
    @Override
    public void onSlidesLoaded(JSONArray sl, int timeMS) {
        slides.clear();
        JSONObject obj;
        Slide s;
        if (sl != null) {
            try {
                for (int i = 0; i < sl.length(); i++) {
                    obj = sl.getJSONObject(i);

                    s = new Slide();
                    s.link = obj.optString("link");
                    try {
                        // A missing or malformed bgcolor makes parseColor throw, and the slide
                        // falls back to color 0, which is fully transparent.
                        s.bgColor = Color.parseColor(obj.optString("bgcolor"));
                    } catch (Exception e) {
                        s.bgColor = 0;
                    }
                    s.bg = obj.optString("bg");

                    slides.add(s);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Shuffling gives a different slide order on each load.
        Collections.shuffle(slides);
        autoScrollTime = timeMS;

        // The current adapter is told about the changed list before a new SlidesAdapter replaces
        // it.
        if (slidesPager.viewPager.getAdapter() != null) {
            slidesPager.viewPager.getAdapter().notifyDataSetChanged();
        }
        slidesPager.setAdapter(new SlidesAdapter(this, slides, this));
        // With no slides the pager is hidden, and the indicator, auto-scroll and layout settings
        // below are skipped.
        if (slides.size() < 1) {
            slidesPager.setVisibility(View.GONE);
            return;
        }

        slidesPager.setVisibility(View.VISIBLE);

        // recreate the page indicator
        UltraViewPagerIndicator oldIndicator = slidesPager.pagerIndicator;
        // Removing the old indicator view first stops repeated loads from stacking several
        // indicators in the pager.
        if (oldIndicator != null) {
            slidesPager.removeView(oldIndicator);
            slidesPager.pagerIndicator = null;
        }
        slidesPager.pagerIndicator = new UltraViewPagerIndicator(slidesPager.getContext());
        slidesPager.pagerIndicator.setViewPager(slidesPager.viewPager);
        slidesPager.pagerIndicator.setIndicatorBuildListener(new UltraViewPager.IndicatorBuildListener(slidesPager));

        // The new indicator is a bottom-centered row of radius-4 dots with a 1-pixel white
        // outline, filled white for the current page and transparent for the others.
        UltraViewPagerIndicator indicator = (UltraViewPagerIndicator) slidesPager.getIndicator();
        indicator.orientation = UltraViewPager.Orientation.HORIZONTAL;
        indicator.focusColor = Color.WHITE;
        indicator.normalColor = Color.TRANSPARENT;
        indicator.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        indicator.paintStroke.setColor(Color.WHITE);
        indicator.paintStroke.setStrokeWidth(1);
        indicator.marginLeft = 0;
        indicator.marginTop = 0;
        indicator.marginRight = 0;
        indicator.marginBottom = 4;
        indicator.radius = 4;
        // Adds the indicator to its pager at full size, removing it first so it is never added
        // twice.
        UltraViewPagerIndicator.UltraViewPagerIndicatorListener buildListener = indicator.indicatorBuildListener;
        if (buildListener != null) {
            UltraViewPager pager = ((UltraViewPager.IndicatorBuildListener) buildListener).pager;
            pager.removeView(pager.pagerIndicator);
            pager.addView(pager.pagerIndicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Auto-scroll uses the interval received with this load.
        slidesPager.setAutoScroll(autoScrollTime);

        // Only when the resource flag is set: pages take 2/3 of the width, with a
        // 2:1 item ratio, a 3:1 pager ratio and an infinite loop.
        if (getResources().getBoolean(R.bool.slides_multiscreen)) {
            slidesPager.setItemRatio(2.0d);
            slidesPager.setRatio(3.0f);
            slidesPager.setMultiScreen(2f / 3);
            slidesPager.setInfiniteLoop(true);
            slidesPager.setAutoMeasureHeight(true);
        }
        // The app bar expands with animation so the new slides are in view.
        appBarLayout.setExpanded(true, true);
    }

    /**
     * Fills the drawer header for the signed-in or signed-out state and shows a tap target on the
     * header button, using a different showcase id for each state. A user id of "0" means no one
     * is signed in.
     */
    public void initProfile(View view) {
        String username = null;
        View btn = null;
        int showcaseResId = R.string.showcase_drawer_profile_info;
        String showcaseId = "profile_info";
        UserInfo ui = AccountUtils.getUserInfo(this);
        if (!ui.id.equals("0")) {
            // The display name falls back in order: the name, then the formatted mobile number,
            // then the username. For example, an account with an empty name whose formatted mobile
            // is also empty shows its username.
            username = (ui.name.length() > 0) ? ui.name : Utils.formatMobile(this, ui.mobile);
            if (username.length() < 1) {
                username = ui.username;
            }
            UiUtils.setText(navigationView, R.id.navigation_profile_name, username);
            btn = UiUtils.setText(navigationView, R.id.navigation_profile_btn, getString(R.string.title_profile));
            btn.setOnClickListener(v -> openProfile());
        } else {
            showcaseResId = R.string.showcase_drawer_profile_login;
            showcaseId = "profile_login";
            UiUtils.setText(navigationView, R.id.navigation_profile_name, "");
            btn = UiUtils.setText(navigationView, R.id.navigation_profile_btn, getString(R.string.profile_navigation_reg_login));
            btn.setOnClickListener(v -> openProfile());
        }
        btn = view.findViewById(R.id.navigation_profile_btn);
        showTapTarget(this, btn, showcaseResId, showcaseId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == 1) {
                recreate();
            }
        } else if (requestCode == 100) {
            initProfile(navigationView.getHeaderView(0));
        }
    }

    /**
     * With askUser true, the intro starts only if it has never been shown. With false, as the menu
     * passes, it starts every time. The flag is saved before the activity starts, so leaving the
     * intro early still counts as shown.
     */
    public final void showIntroIfNeeded(boolean askUser) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!askUser || !prefs.getBoolean("introShown", false)) {
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("introShown", true);
            e.apply();
            Intent i = new Intent(this,IntroActivity.class);
            startActivity(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.global, menu);
        menuInflater.inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handled items return true, and unknown ones defer to the superclass. Items that open a
        // screen only set intent, which is started once after the switch.
        boolean selected = true;
        Intent intent = null;
        switch (menuItem.getItemId()) {
            case R.id.action_search:
                startSearch();
                break;
            case R.id.action_display_intro:
                showIntroIfNeeded(false);
                break;
            case R.id.action_latest_changes:
                showMessageDialog(this,
                        R.string.dialog_lastchanges_title,
                        R.string.last_changes,
                        R.string.dialog_ok,
                        0, 0,
                        null, null, null,
                        false);
                break;
            case R.id.action_share_app:
                intent = new Intent(this, ShareActivity.class);
                break;
            case R.id.action_feedback:
                intent = new Intent(this, FeedbackActivity.class);
                break;
            case R.id.action_clear_cache:
                // The confirmation dialog is shown after the clear call returns.
                CacheUtils.clearCache(this);
                showMessageDialog(this,
                        0,
                        R.string.dialog_cache_cleared,
                        R.string.dialog_ok,
                        0, 0,
                        null, null, null,
                        true);
                break;
            default:
                selected = super.onOptionsItemSelected(menuItem);
        }
        if (intent != null) {
            startActivity(intent);
        }
        return selected;
    }

    /**
     * Sets up the views, the drawer and the bottom bar. On a fresh start it also queues deep-link
     * handling, and it warns the user when a VPN is active.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intro check runs before the layout is set, so on a first launch the intro activity
        // starts on top of this screen.
        showIntroIfNeeded(true);

        setContentView(R.layout.activity_main);

        toolbar.setLogo(R.drawable.toolbar_logo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        slidesPager = findViewById(R.id.slidespager);
        slides = new ArrayList<>();
        appBarLayout = findViewById(R.id.appbar);

        // navigation view
        navigationView = findViewById(R.id.navigation_drawer);
        View navigationProfile = navigationView.getHeaderView(0);
        navigationView.inflateMenu(R.menu.drawer);
        if (navigationProfile != null) {
            navigationProfile.setOnClickListener(view -> openProfile());
        }
        // The listener reads drawerLayout only when an item is tapped, which happens after
        // onCreate has assigned it below.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            drawerLayout.closeDrawers();
            MainActivity.this.onDrawerItemSelected(menuItem);
            return true; // We handled this event.
        });

        // Drawer toggle
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new DrawerToggle(
                this, this,
                drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close,
                navigationProfile);
        drawerLayout.addDrawerListener(drawerToggle);
        // sync the toggle indicator with the current drawer state
        drawerToggle.syncState();
        // Bottom navigation view
        bottomBar = findViewById(R.id.bottom_navigation);
        // Tab selection and reselection are handled by listener objects that receive this
        // activity.
        bottomBar.setOnTabSelectListener(new TabSelectListener(this));
        bottomBar.setTabTitleTypeface(TypefaceUtils.load(getAssets(), getString(R.string.font_default_file)));
        bottomBar.setOnTabReselectListener(new TabReselectListener(this));

        if (savedInstanceState == null) {
            // Posting runs deep-link handling after onCreate returns. It is skipped when the
            // activity is restored, so a restored screen does not reopen the linked section.
            new Handler().post(this::handleDeepLink);
        }
        // An active VPN shows an indefinite snackbar asking the user to turn it off, with the
        // theme's white background and black text.
        if (Utils.isVpnActive(this)) {
            // the empty action only dismisses the snackbar
            Snackbar snackbar = Snackbar.make(findViewById(R.id.container), R.string.toast_turn_vpn_off_to_speedup, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.dialog_ok, v -> {});
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.theme_white));
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(getResources().getColor(R.color.theme_fg_black));
            snackbar.show();
        }
    }

    /**
     * Back closes an open drawer first, then pops the fragment back stack, then needs a second
     * press within 2000 ms to leave. For example, presses at 10000 and 11500 ms exit; a second
     * press at 12500 ms only shows the hint again and resets the time.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView, true);
            return;
        }
        // pop the fragment back stack before leaving the app.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            showToast(R.string.main_double_back_exit_hint, Toast.LENGTH_SHORT, BetterActivity.ToastType.TOAST_INFO);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        // Trimming runs before super.onStop, so the cache is cut to BetterActivity.cacheLimit each
        // time this screen stops.
        CacheUtils.trimCache(this, BetterActivity.cacheLimit);
        super.onStop();
    }

    /** Pass the slides to the given activity if it can show them. */
    public static void dispatchSlides(Activity activity, JSONArray s, int time) {
        // Activities that do not implement SlidesListener are ignored, so callers need not check
        // the type.
        if (activity instanceof SlidesListener) {
            ((SlidesListener) activity).onSlidesLoaded(s, time);
        }
    }

}
