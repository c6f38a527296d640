/*
 * Checks the main screen's navigation drawer items and option-menu entries, each through the
 * screen or intent it opens. startMain sets the introShown preference and logs a user in before
 * MainActivity is built, so every test starts from the same main screen. drawerItem() calls
 * onDrawerItemSelected directly with the menu item and then idles, and dialogText() reads a view
 * from the most recent dialog. Started activities are read from the shadow's queue, oldest first,
 * so each check reads exactly the start its action caused.
 */
package com.welmenex.irib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.core.main.GiftCodeDialog;

import com.welmenex.filmaa.R;
import com.welmenex.irib.download.DownloadsActivity;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.person.PersonsListActivity;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.service.pull.ui.MessagesDbActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppTest;

public class DrawerTest extends AppTest {
    MainActivity main;

    @Before
    public void startMain() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("introShown", true).commit();
        login("sara", "abcd");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    void drawerItem(int id) {
        // Calling the selection handler with the real menu item skips the drawer animation but
        // runs the same branch as a tap.
        main.onDrawerItemSelected(main.navigationView.getMenu().findItem(id));
        idle();
    }

    String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void headerAndGiftCodeRedeemedOnce() {
        main.drawerLayout.openDrawer(main.navigationView, false);
        // For this logged-in user the drawer header shows the phone number in grouped form.
        assertEquals("0935 111 2233", ((TextView) main.findViewById(R.id.navigation_profile_name)).getText().toString());
        drawerItem(R.id.giftcode);
        GiftCodeDialog d = (GiftCodeDialog) main.getSupportFragmentManager().findFragmentByTag("GiftCodeDialog");
        d.code.setText("GIFT50");
        d.submit();
        idle();
        // The first submit credits the code, and the success text is built from string resource
        // gift_code_added with 50 for both arguments. A second submit of the same code must be
        // refused.
        assertEquals(main.getString(R.string.gift_code_added, 50, 50), d.result.getText().toString());
        d.submit();
        idle();
        assertEquals("This code is used", d.result.getText().toString());
    }

    @Test
    public void messagesFromTheServerNewestFirst() throws Exception {
        drawerItem(R.id.messages);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagesDbActivity.class.getName(), i.getComponent().getClassName());
        // The message is added after the intent is captured but before the screen is built, so the
        // screen's load must fetch it. That gives 3 rows with the new one first, and column 1 of
        // the row holds the title.
        server.addMessage("News", "A new film");
        MessagesDbActivity m = Robolectric.buildActivity(MessagesDbActivity.class, i).setup().get();
        idle();
        assertEquals(3, m.adapter.getCount());
        assertEquals("News", ((Cursor) m.adapter.getItem(0)).getString(1));
    }

    @Test
    public void feedbackIsSentAndEmptyRefused() {
        shadowOf(main).clickMenuItem(R.id.action_feedback);
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Sending with an empty field sets an error on the field instead of sending.
        f.send(null);
        idle();
        assertEquals("Please write your message", f.text.getError().toString());
        f.text.setText("Nice app");
        f.send(null);
        idle();
        assertEquals("Nice app", server.feedback.get(0));
        assertTrue(f.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheFolder() throws Exception {
        File dir = new File(main.getCacheDir(), "x");
        dir.mkdirs();
        // A file inside a subfolder shows that clearing the cache removes nested folders too,
        // leaving the cache directory with 0 entries.
        new File(dir, "f").createNewFile();
        shadowOf(main).clickMenuItem(R.id.action_clear_cache);
        assertEquals(0, main.getCacheDir().list().length);
    }

    @Test
    public void helpOpensTheHelpPage() {
        drawerItem(R.id.help);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        // The help address is the test server's base url followed by "help/en".
        assertEquals(server.url() + "help/en", i.getStringExtra("url"));
    }

    @Test
    public void itemsOpenTheirScreensLinksAndAbout() {
        drawerItem(R.id.subscription);
        // Subscription opens the purchase screen for a result, with request code 0.
        var buy = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class, shadowOf(buy.intent).getIntentClass());
        assertEquals(0, buy.requestCode);
        int[] ids = {R.id.persons, R.id.bookmarks, R.id.downloads, R.id.other_apps, R.id.telegram, R.id.instagram, R.id.news};
        // ids and opened are parallel arrays. The first three entries are compared by target class
        // and have no action, and the rest are ACTION_VIEW links compared by their data string.
        Object[] opened = {PersonsListActivity.class, ProductsListActivity.class, DownloadsActivity.class,
                "http://vendor.example/apps/dl.php?flavor=googleplay", "https://t.me/filmaa_app",
                "https://instagram.com/filmaa_app", "http://news.videoapp.example"};
        for (int n = 0; n < ids.length; n++) {
            drawerItem(ids[n]);
            Intent i = shadowOf(main).getNextStartedActivity();
            assertEquals(opened[n], n < 3 ? shadowOf(i).getIntentClass() : i.getDataString());
            assertEquals(n < 3 ? null : Intent.ACTION_VIEW, i.getAction());
            // Index 1 is bookmarks: its list params filter on bookmarked "1", the list can be
            // sorted, and the cache is turned off.
            if (n == 1) {
                assertEquals("1", ((ListParams) i.getParcelableExtra("productsParams")).bookmarked);
                assertTrue(i.getBooleanExtra("productsSortable", false));
                assertFalse(i.getBooleanExtra("productsUseCache", true));
            }
        }
        drawerItem(R.id.aboutus);
        // The about dialog shows the app name as its title and the version as its message.
        assertEquals("Filmaa", dialogText(R.id.alertTitle));
        assertEquals("Version 1.0", dialogText(android.R.id.message));
    }

    @Test
    public void latestChangesAndShareApp() {
        shadowOf(main).clickMenuItem(R.id.action_latest_changes);
        assertEquals(main.getString(R.string.last_changes), dialogText(android.R.id.message));
        shadowOf(main).clickMenuItem(R.id.action_share_app);
        assertEquals(ShareActivity.class, shadowOf(shadowOf(main).getNextStartedActivity()).getIntentClass());
    }
}
