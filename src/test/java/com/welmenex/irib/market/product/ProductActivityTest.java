/*
 * Tests ProductActivity end to end against the test server: loading, sharing and links, the
 * different watch branches, replaying an action after login, favourites, reviews, downloads and
 * retry. open() builds the page from an intent, or from a product id, and idles, so each check
 * sees the loaded product. Which watch branch runs depends on the product id and on whether a user
 * is logged in. Actions taken while logged out go to ProfileActivity for a result, and the page
 * replays them once. Several tests set static fields on App, DownloadController or the server,
 * which other tests then share.
 */
package com.welmenex.irib.market.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welmenex.filmaa.R;
import com.welmenex.irib.App;
import com.welmenex.irib.download.DownloadController;
import com.welmenex.irib.download.DownloadsActivity;
import com.welmenex.irib.market.FullImageActivity;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.category.CategoryActivity;
import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.player.PlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.core.common.product.list.ReviewDialogFragment;
import app.product.list.ProductListFragment;
import app.profile.PostLoginAction;
import app.profile.ProfileActivity;
import server.ApiServer;
import testutil.AppTest;

public class ProductActivityTest extends AppTest {

    private ProductActivity open(Intent intent) {
        ProductActivity a = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private ProductActivity open(int id) {
        return open(new Intent(app(), ProductActivity.class).putExtra("productID", id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * watch() clicks the watch button and returns the activity started for a result, with its
     * request code.
     */
    private static IntentForResult watch(ProductActivity a) {
        a.findViewById(R.id.product_watch_btn).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void loadsHeaderTabsAndPackByLink() throws Exception {
        ProductActivity a = open(1);
        assertEquals("Star Road", text(a.findViewById(R.id.product_name)));
        assertEquals("Cinema", text(a.findViewById(R.id.product_category)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.product_hd_badge).getVisibility());
        assertEquals("Visits: 340", text(a.findViewById(R.id.product_visits)));
        assertEquals("4.5 of 5 from 2 votes", text(a.findViewById(R.id.product_rating_count)));
        assertEquals(4, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());

        // A response for request 2 whose product has no "chPr" key must still update the name
        // instead of failing.
        a.onResponse(2, new JSONObject().put("product", new JSONObject().put("name", "Plain"))); // no "chPr"
        assertEquals("Plain", text(a.findViewById(R.id.product_name)));

        // A web link with id=3 opens that pack product and starts on tab 2.
        ProductActivity pack = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://video-shop.example/product/?id=3")));
        assertEquals("Tales Pack", text(pack.findViewById(R.id.product_name)));
        assertEquals(2, pack.viewPager.getCurrentItem());
    }

    @Test
    public void shareImageCategoryAndProvider() {
        ProductActivity a = open(1);
        shadowOf(a).clickMenuItem(R.id.action_share_product);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the product name and contains the product's web address.
        assertTrue(shared.startsWith("Star Road") && shared.contains("http://video-shop.example/product/?id=1"));

        a.findViewById(R.id.product_image_small).performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("url").endsWith("image1.png"));
        assertEquals("Star Road", image.getStringExtra("caption"));

        a.findViewById(R.id.product_category).performClick();
        Intent category = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("1", category.getStringExtra("catID"));
        CategoryActivity c = Robolectric.buildActivity(CategoryActivity.class, category).setup().get();
        idle();
        ProductListFragment list = (ProductListFragment) c.getSupportFragmentManager().findFragmentById(R.id.container);
        // The category screen loads 2 products for category "1", and the second one has id 4.
        assertEquals(2, list.products.size());
        assertEquals(4, list.products.get(1).id);

        a.findViewById(R.id.product_provider).performClick();
        Intent provider = shadowOf(a).getNextStartedActivity();
        assertEquals(ProviderActivity.class.getName(), provider.getComponent().getClassName());
        assertEquals("1", provider.getStringExtra("providerID"));
        // The provider screen also receives "ProductPage" as where the user came from.
        assertEquals("ProductPage", provider.getStringExtra("providerRef"));
    }

    @Test
    public void watchBranches() {
        login("ali", "1234");
        ProductActivity a = open(1);
        // Product 1 with a logged-in user plays at once, using its hd stream.
        a.findViewById(R.id.product_watch_btn).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("streamLink").endsWith("p1_hd.mp4"));

        a = open(2);
        a.findViewById(R.id.product_watch_btn).performClick();
        // Product 2 has two sources, so a chooser dialog opens, and item 1 plays the 480 stream.
        assertTrue(a.dialog.isShowing());
        ListView sources = a.dialog.findViewById(R.id.base_list);
        assertEquals(2, sources.getCount());
        shadowOf(sources).performItemClick(1);
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("streamLink").endsWith("p2_480.mp4"));

        a = open(3);
        // Product 3 is a pack, so watching only shows the pack guide.
        a.findViewById(R.id.product_watch_btn).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.product_pack_guide), text(guide.findViewById(android.R.id.message)));

        IntentForResult demo = watch(open(4));
        // Product 4 starts the demo stream with request code 102. Product 5 needs payment and
        // opens the purchase screen with request code 101.
        assertEquals(102, demo.requestCode);
        assertTrue(demo.intent.getBooleanExtra("streamIsDemo", false));
        IntentForResult pay = watch(open(5));
        assertEquals(101, pay.requestCode);
        assertEquals(PurchaseActivity.class.getName(), pay.intent.getComponent().getClassName());
    }

    @Test
    public void loggedOutActionsLogInThenReplayOnce() {
        ActivityController<ProductActivity> page = Robolectric.buildActivity(ProductActivity.class,
                new Intent(app(), ProductActivity.class).putExtra("productID", 1)).setup();
        idle();
        ProductActivity a = page.get();
        shadowOf(a).clickMenuItem(R.id.action_favorite_product);
        // While logged out, favourite, rating and watch all send the user to log in with request
        // code 100.
        assertEquals(100, shadowOf(a).getNextStartedActivityForResult().requestCode);
        a.findViewById(R.id.product_rating_layout).performClick();
        assertEquals(100, shadowOf(a).getNextStartedActivityForResult().requestCode);
        IntentForResult login = watch(a);
        assertEquals(ProfileActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);
        login("ali", "1234");
        // The result code is the watch action's ordinal plus 1, which is the code ProfileActivity
        // sets after a login.
        shadowOf(a).receiveResult(login.intent, PostLoginAction.POR_WATCH_PRODUCT.ordinal() + 1, null);
        idle();
        // the page restarts with the action in its intent and replays it once loaded
        assertEquals(PlayerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The queue is cleared so the final check only sees starts made after this point.
        shadowOf(a).clearNextStartedActivities();
        // a later reload (after a favourite) replays nothing
        shadowOf(page.get()).clickMenuItem(R.id.action_favorite_product);
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void favoriteFlipsIconAndSurvivesReload() {
        login("ali", "1234");
        ProductActivity a = open(2);
        assertFalse(a.favorite);
        shadowOf(a).clickMenuItem(R.id.action_favorite_product);
        idle();
        assertTrue(a.favorite);
        assertEquals(R.drawable.ic_action_bookmark_filled, shadowOf(a.toolbar.getMenu()
                .findItem(R.id.action_favorite_product).getIcon()).getCreatedFromResId());
        // A fresh open of the same product still shows it as a favourite, so the state comes from
        // the server.
        assertTrue(open(2).favorite);
    }

    @Test
    public void reviewRaisesRatingCount() {
        login("ali", "1234");
        ProductActivity a = open(2);
        assertEquals("No rating yet", text(a.findViewById(R.id.product_rating_count)));
        a.findViewById(R.id.product_rating_layout).performClick();
        idle();
        View dialog = ((ReviewDialogFragment) a.getSupportFragmentManager().findFragmentByTag("reviewDialog")).getView();
        ((android.widget.RatingBar) dialog.findViewById(R.id.review_rating)).setRating(5);
        dialog.findViewById(R.id.review_send).performClick();
        idle();
        // One rating of 5 turns the text from "No rating yet" into 1 vote averaging 5.0.
        assertEquals("5.0 of 5 from 1 votes", text(a.findViewById(R.id.product_rating_count)));
    }

    @Test
    public void downloadsAreWrittenListedAfterARestartAndRemovable() {
        // The download executor is made to run tasks inline, so each file is written before the
        // next step.
        DownloadController.executor = Runnable::run;
        login("ali", "1234");
        ProductActivity a = open(1);
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.product_download_btn).performClick();
            RecyclerView list = a.dialog.findViewById(R.id.base_list);
            // The RecyclerView has no child views until it is measured and laid out, so this is
            // done before each click.
            list.measure(0, 0);
            list.layout(0, 0, 400, 400);
            list.getChildAt(i).performClick();
            idle();
        }
        File file = new File(app().getFilesDir(), "downloads/p1_720.mp4");
        assertTrue(file.length() > 0);

        // a new start makes a new controller
        ReflectionHelpers.setStaticField(App.class, "downloadController", new DownloadController(app()));
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView rows = downloads.findViewById(R.id.base_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            rows.measure(0, 0);
            rows.layout(0, 0, 400, 400);
            // Child 0 is removed each time because the remaining row moves up, and after two
            // removals the list is empty.
            rows.getChildAt(0).performClick();
        }
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.list_empty_info).getVisibility());
    }

    @Test
    public void retryShowsWhenServerIsDownAndLoadsWhenBack() throws Exception {
        // The port is kept so the server can restart at the same address the page already uses.
        // With the server down, the load fails and shows the retry button.
        int port = Uri.parse(server.url()).getPort();
        server.stop();
        ProductActivity a = open(1);
        View retry = a.findViewById(R.id.product_retry_btn);
        assertEquals(View.VISIBLE, retry.getVisibility());
        server = ApiServer.start(port);
        retry.performClick();
        idle();
        assertEquals("Star Road", text(a.findViewById(R.id.product_name)));
        assertEquals(View.GONE, retry.getVisibility());
    }
}
