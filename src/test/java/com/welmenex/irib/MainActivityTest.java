/*
 * Covers MainActivity's start-up, its bottom-bar sections, search, deep links, back handling,
 * activity results, cache trimming on stop and the VPN notice. start() builds the activity from an
 * intent, which may be null, and idles, and shown() returns the fragment in R.id.container.
 * items() reduces any section fragment to the number of items it received, so one loop can check
 * every Section. Preferences written by one start stay visible to the next start in the same test,
 * and the intro check depends on that.
 */
package com.welmenex.irib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import app.core.main.GiftCodeDialog;
import app.core.main.SimpleListFragment;
import app.core.main.channels.ChannelsFragment;
import app.core.main.market.home.HomeFragment;
import app.person.ui.PersonListFragment;
import app.product.list.ProductListFragment;

import com.welmenex.filmaa.R;
import com.welmenex.irib.MainActivity.Section;
import com.welmenex.irib.market.person.PersonsListActivity;
import com.welmenex.irib.market.product.ProductsListActivity;

import ir.yrajabi.BetterActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import testutil.AppTest;

public class MainActivityTest extends AppTest {

    /**
     * A null intent lets Robolectric build the activity with a default launch intent.
     */
    MainActivity start(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return a;
    }

    Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // the items the section's fragment got from the server
    int items(Fragment f) {
        // The home section keeps its product list in a child fragment, so the count is read from
        // that child.
        if (f instanceof HomeFragment)
            f = f.getChildFragmentManager().findFragmentById(R.id.home_products);
        if (f instanceof ProductListFragment)
            return ((ProductListFragment) f).products.size();
        if (f instanceof PersonListFragment)
            return ((PersonListFragment) f).persons.size();
        // Any fragment that is not one of the three checked types is cast to SimpleListFragment,
        // and a cast of any other type throws ClassCastException.
        return ((SimpleListFragment) f).items.size();
    }

    @Test
    public void startShowsIntroOnceAndTheFirstTab() {
        MainActivity a = start(null);
        assertEquals(IntroActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(a) instanceof HomeFragment);
        // Toolbar titles carry a leading space, so expected titles include it.
        assertEquals(" Movies", a.toolbar.getTitle().toString());
        assertTrue(items(shown(a)) > 0);
        assertNull(shadowOf(start(null)).getNextStartedActivity());
    }

    @Test
    public void everySectionShowsItsTitleAndItems() {
        login("sara", "abcd");
        MainActivity a = start(null);
        assertEquals(View.VISIBLE, a.slidesPager.getVisibility());
        a.bottomBar.findViewById(R.id.section_tv).performClick();
        idle();
        assertTrue(shown(a) instanceof ChannelsFragment);
        assertEquals(2, items(shown(a)));
        // Slides appear on the home section. The TV section has no slides of its own, so the pager
        // is hidden instead of keeping the movie slides.
        assertEquals(View.GONE, a.slidesPager.getVisibility()); // no TV slides: the movies ones are gone
        for (Section s : Section.values()) {
            MainActivity.navigateToSection(a, s);
            idle();
            // navigateToSection stores the enum name under "last_section", so each step of the
            // loop can be checked in preferences.
            assertEquals(s.name(), PreferenceManager.getDefaultSharedPreferences(a).getString("last_section", null));
            // The title must change to the section's own name and never fall back to the bare app
            // name.
            assertNotEquals(" " + a.getString(R.string.app_name), a.toolbar.getTitle().toString());
            assertTrue(s.name(), items(shown(a)) > 0);
            if (s == Section.SECTION_PERSONS)
                assertEquals(2, a.slidesPager.viewPager.getAdapter().getCount());
        }
        // The loop ends on the last Section value, which is expected to be favourites, and that
        // section shows no slides.
        assertEquals(" " + a.getString(R.string.profile_section_favorites), a.toolbar.getTitle().toString());
        assertEquals(View.GONE, a.slidesPager.getVisibility());
    }

    @Test
    public void searchOpensThePersonsOrProductsList() {
        MainActivity a = start(null);
        shadowOf(a).clickMenuItem(R.id.action_search);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductsListActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("expandSearch", false));
        a.bottomBar.findViewById(R.id.section_persons).performClick();
        // The first click selects the persons section. Clicking it again while it is selected
        // opens the persons list screen.
        a.bottomBar.findViewById(R.id.section_persons).performClick(); // reselect
        assertEquals(PersonsListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinksShowTheirSectionOrTheGiftCodeDialog() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filmaa://channels/radio"));
        // This checks that the manifest's intent filter sends the custom-scheme link to
        // MainActivity before the activity is started with it.
        assertEquals(MainActivity.class.getName(),
                app().getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);
        MainActivity a = start(link);
        assertEquals(" Radio", a.toolbar.getTitle().toString());
        assertEquals(2, items(shown(a)));

        login("ali", "1234");
        // An https gift link opens the gift code dialog with the code from the query already
        // filled in.
        a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://videoapp.example/giftcode?code=GIFT50")));
        GiftCodeDialog d = (GiftCodeDialog) a.getSupportFragmentManager().findFragmentByTag("GiftCodeDialog");
        assertEquals("GIFT50", d.code.getText().toString());
    }

    @Test
    public void backClosesTheDrawerThenAsksTwice() {
        MainActivity a = start(null);
        a.drawerLayout.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        // The drawer closes with an animation, so the looper is moved on one second and the scroll
        // is computed to finish the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.drawerLayout.computeScroll(); // the slide ends on the next frame
        idle();
        assertFalse(a.drawerLayout.isDrawerOpen(GravityCompat.START));
        // With the drawer closed, the first back press only shows the exit hint. The second back
        // press finishes the activity.
        a.onBackPressed();
        TextView hint = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(a.getString(R.string.main_double_back_exit_hint), hint.getText().toString());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultsAndStop() throws Exception {
        var c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        login("ali", "1234");
        // Request 100 with result 0 refreshes the drawer header from the account that was just
        // logged in.
        a.onActivityResult(100, 0, null);
        assertEquals("Ali Rezaei", ((TextView) a.findViewById(R.id.navigation_profile_name)).getText().toString());
        // Request 101 with result 1 recreates the activity, so the controller then holds a
        // different instance.
        a.onActivityResult(101, 1, null);
        idle();
        assertNotSame(a, c.get());
        File old = new File(a.getCacheDir(), "old"), recent = new File(a.getCacheDir(), "recent");
        Files.write(old.toPath(), new byte[10]);
        Files.write(recent.toPath(), new byte[10]);
        old.setLastModified(1000);
        // Two 10-byte files make 20 bytes against a limit of 15. Deleting the older one, dated at
        // epoch 1000, leaves 10 bytes, which is under the limit, so the newer file stays.
        recent.setLastModified(System.currentTimeMillis() + 60000);
        long limit = BetterActivity.cacheLimit;
        BetterActivity.cacheLimit = 15;
        c.stop();
        // The static limit is restored straight after stop, so other tests see the usual value.
        BetterActivity.cacheLimit = limit;
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void vpnShowsTheSnackbar() {
        var cm = app().getSystemService(android.net.ConnectivityManager.class);
        var caps = ShadowNetworkCapabilities.newInstance();
        // Marking the active network as a VPN must make the started activity show the snackbar
        // asking to turn the VPN off.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        TextView t = start(null).findViewById(R.id.snackbar_text);
        assertEquals(app().getString(R.string.toast_turn_vpn_off_to_speedup), t.getText().toString());
    }
}
