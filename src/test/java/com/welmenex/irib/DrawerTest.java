package com.welmenex.irib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.core.main.GiftCodeDialog;

import com.welmenex.filmaa.R;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.service.pull.ui.MessagesDbActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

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
        main.onDrawerItemSelected(main.navigationView.getMenu().findItem(id));
        idle();
    }

    @Test
    public void headerAndGiftCodeRedeemedOnce() {
        main.drawerLayout.openDrawer(main.navigationView, false);
        assertEquals("0935 111 2233", ((TextView) main.findViewById(R.id.navigation_profile_name)).getText().toString());
        drawerItem(R.id.giftcode);
        GiftCodeDialog d = (GiftCodeDialog) main.getSupportFragmentManager().findFragmentByTag("GiftCodeDialog");
        d.code.setText("GIFT50");
        d.submit();
        idle();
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
        new File(dir, "f").createNewFile();
        shadowOf(main).clickMenuItem(R.id.action_clear_cache);
        assertEquals(0, main.getCacheDir().list().length);
    }

    @Test
    public void helpOpensTheHelpPage() {
        drawerItem(R.id.help);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(server.url() + "help/en", i.getStringExtra("url"));
    }
}
