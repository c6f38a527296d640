/*
 * Drives the profile screen through its login, profile, edit and logout states under Robolectric,
 * against the test server that AppTest provides. Each test opens the screen the way real callers
 * do, through open(), so the started intent carries a PostLoginAction and, optionally, a deep
 * link. It then checks which fragment page() finds in R.id.container. logIn() fills both fields
 * and clicks the button, and text() reads a label, so each test can check both the visible text
 * and the AccountUtils login state. Tests that hold ApiRequest.executor back must set it to
 * Runnable::run again before releasing the queued work.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.market.PurchaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.AppUtils;
import app.api.ApiRequest;
import app.product.list.ProductListFragment;
import testutil.AppTest;

public class ProfileActivityTest extends AppTest {

    // opens the screen as the callers do, through openLogin or openLoginForResult
    ProfileActivity open(PostLoginAction action, String url) {
        // A plain Activity acts as the caller because the AppUtils helpers start ProfileActivity
        // from a context. The shadow only records that start, so the intent is picked up here and
        // built by hand.
        Activity caller = Robolectric.setupActivity(Activity.class);
        // A null url selects openLogin. Any other url selects openLoginForResult with request code
        // 0, and the deep-link test depends on that branch.
        if (url == null)
            AppUtils.openLogin(caller, action);
        else
            AppUtils.openLoginForResult(caller, action, url, 0);
        Intent i = shadowOf(caller).getNextStartedActivity();
        // setup() runs create, start and resume, so the first fragment is attached before page()
        // looks for it.
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class, i).setup().get();
        idle();
        return a;
    }

    Fragment page(ProfileActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void logIn(ProfileActivity a, String user, String pass) {
        ((EditText) a.findViewById(R.id.login_username)).setText(user);
        ((EditText) a.findViewById(R.id.login_password)).setText(pass);
        // The idle after the click lets the login answer and any fragment swap finish before the
        // caller asserts.
        a.findViewById(R.id.login_btn).performClick();
        idle();
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loginRefusedThenProfileShown() {
        ProfileActivity a = open(PostLoginAction.POR_SHOW_PROFILE, null);
        assertTrue(page(a) instanceof LoginFragment);
        // A wrong password must leave the user logged out and show the error text. The same screen
        // then accepts the right password without being reopened.
        logIn(a, "ali", "wrong");
        assertEquals("Wrong username or password", text(a, R.id.login_error));
        assertFalse(AccountUtils.isLoggedIn(a));

        logIn(a, "ali", "1234");
        // On success the login fragment is replaced in the same container, and the activity title
        // comes from the account's full name.
        assertTrue(page(a) instanceof ProfileFragment);
        assertEquals("Ali Rezaei", a.getTitle().toString());
        assertTrue(text(a, R.id.profile_credit).contains("100"));
        assertEquals(4, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.profile_credit_layout).getVisibility());
        assertEquals("02188776655", text(a, R.id.profile_phonenumber));

        // add credit: the billing stand-in answers unpaid
        a.findViewById(R.id.profile_credit_btn).performClick();
        // Building PurchaseActivity from the exact recorded intent keeps whatever extras the
        // profile screen put on it.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), i.getComponent().getClassName());
        PurchaseActivity p = Robolectric.buildActivity(PurchaseActivity.class, i).setup().get();
        ((ListView) p.findViewById(R.id.purchase_plans)).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());
    }

    @Test
    public void loginReturnsActionAndOpensDeepLink() {
        String url = "http://videoapp.example/giftcode/?code=GIFT50";
        ProfileActivity a = open(PostLoginAction.POR_GIFTCODE_SUBMIT, url);
        logIn(a, "ali", "1234");
        // Adding 1 to the ordinal keeps even the first action, at ordinal 0, at code 1, so it
        // never matches RESULT_CANCELED, which is 0.
        assertEquals(PostLoginAction.POR_GIFTCODE_SUBMIT.ordinal() + 1, shadowOf(a).getResultCode());
        // After login the saved url is passed to MainActivity as intent data, and the profile
        // screen closes itself.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void listsShowEachItemOnceAndEditNeedsGenderThenSaves() throws Exception {
        login("sara", "abcd");
        // The server's JSON is edited in place. Product 1, already listed for this user, is added
        // again to both arrays, so the lists must drop the duplicate.
        JSONObject sara = server.data.getJSONArray("users").getJSONObject(1);
        sara.getJSONArray("purchases").put(1);
        sara.getJSONArray("favs").put(1);
        List<Runnable> later = new ArrayList<>();
        // Requests made during open() are collected instead of run, so the profile answer reaches
        // the screen only after its first layout.
        ApiRequest.executor = later::add; // the profile's answer comes after the first layout
        ProfileActivity a = open(PostLoginAction.POR_SHOW_PROFILE, null);
        // The executor is restored before the held requests run, so any request they start runs at
        // once instead of being lost in the list.
        ApiRequest.executor = Runnable::run;
        later.forEach(Runnable::run);
        idle();
        int lists = 0; // purchases (products 1, 5) and favourites (1, 2), each once
        for (Fragment f : page(a).getChildFragmentManager().getFragments())
            if (f instanceof ProductListFragment) {
                ProductListFragment l = (ProductListFragment) f;
                assertEquals(2, l.products.size());
                // A non-null params.purchases marks the purchases list, whose second item is 5. In
                // the favourites list the second item is 2.
                assertEquals(l.params.purchases != null ? 5 : 2, l.products.get(1).id);
                lists++;
            }
        assertEquals(2, lists);
        a.findViewById(R.id.profile_edit_btn).performClick();
        idle();
        ((EditText) a.findViewById(R.id.profile_edit_name)).setText("Sara K");
        a.findViewById(R.id.profile_edit_submit_btn).performClick();
        idle();
        assertEquals("Choose a gender", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals("", AccountUtils.getUserInfo(a).name);

        // Once female is picked the same submit goes through, the profile page comes back, and
        // gender is stored as "2".
        a.findViewById(R.id.profile_gender_female).performClick();
        a.findViewById(R.id.profile_edit_submit_btn).performClick();
        idle();
        assertTrue(page(a) instanceof ProfileFragment);
        assertEquals("Sara K", a.getTitle().toString());
        assertEquals("2", AccountUtils.getUserInfo(a).gender);
    }

    @Test
    public void leavingBeforeTheProfileArrivesIsQuiet() {
        login("ali", "1234");
        List<Runnable> later = new ArrayList<>();
        ApiRequest.executor = later::add;
        // The screen runs all the way to destroy while its profile request is held. The answer is
        // released only afterwards.
        Robolectric.buildActivity(ProfileActivity.class).setup().pause().stop().destroy();
        later.forEach(Runnable::run);
        idle(); // no crash on the answer after the screen is gone
    }

    @Test
    public void logoutAsksFirst() {
        login("ali", "1234");
        ProfileActivity a = open(PostLoginAction.POR_SHOW_PROFILE, null);
        // The menu item only opens a confirmation dialog, so the user is still logged in until the
        // positive button is pressed.
        shadowOf(a).clickMenuItem(R.id.action_logout);
        idle();
        assertTrue(AccountUtils.isLoggedIn(a));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AccountUtils.isLoggedIn(a));
        assertTrue(page(a) instanceof LoginFragment);
    }
}
