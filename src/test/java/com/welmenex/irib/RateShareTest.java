/*
 * Tests the rate screen's choice between app stores and the share screen's two share paths.
 * install() registers a package, with an icon, on Robolectric's package manager, and how many
 * stores are installed decides the branch RateActivity takes. next() pops the activity the shadow
 * recorded as started. Each test builds its activity only after installing packages, so the store
 * lookup already sees them.
 */
package com.welmenex.irib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmenex.filmaa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testutil.AppTest;

public class RateShareTest extends AppTest {

    /**
     * An ApplicationInfo and an icon are both set, so the package can be found and a list row can
     * show its logo.
     */
    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void withoutStoreOpensWebPage() {
        RateActivity a = Robolectric.buildActivity(RateActivity.class).setup().get();
        // With no store installed, the rate screen opens the web page and finishes at once.
        assertEquals(Uri.parse("http://video-shop.example/app/"), next(a).getData());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withOneStoreOpensIt() {
        install("ir.mservices.market");
        RateActivity a = Robolectric.buildActivity(RateActivity.class).setup().get();
        Intent store = next(a);
        // With exactly one store, the market details link is sent only to that package, and the
        // screen closes.
        assertEquals("ir.mservices.market", store.getPackage());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withTwoStoresListsThem() {
        install("com.farsitel.bazaar");
        install("ir.mservices.market");
        RateActivity a = Robolectric.buildActivity(RateActivity.class).setup().get();
        ListView list = a.findViewById(R.id.rate_markets_list);
        // With two stores the screen shows a list instead and starts nothing. Position 1 is the
        // second store, and clicking it starts an intent for that package while the list stays
        // open.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Myket", ((TextView) row.findViewById(R.id.market_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.market_logo)).getDrawable());
        assertNull(next(a));
        list.performItemClick(row, 1, 1);
        assertEquals("ir.mservices.market", next(a).getPackage());
        assertFalse(a.isFinishing());
    }

    @Test
    public void sharesApkAndLinkAfterRecordingEvents() {
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        a.findViewById(R.id.share_apk).performClick();
        assertEquals("APP APP_FILE 0\n", a.getSharedPreferences("analytics", 0).getString("events", ""));
        Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://"));

        a.findViewById(R.id.share_link).performClick();
        // The link event is added after the earlier one, and the shared text ends with the app's
        // web address.
        assertTrue(a.getSharedPreferences("analytics", 0).getString("events", "").endsWith("APP APP_LINK 0\n"));
        send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://video-shop.example/app/"));
    }
}
