package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welmenex.account.AccountUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiRequest;
import app.network.ProfileRequest;
import server.ApiServer;

/** Starts the stand-in server for each test, points the app at it and makes requests synchronous. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public ApiServer server;

    public Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("api_url", server.url()).commit();
        ApiRequest.executor = Runnable::run;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until nothing is due. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login request (profile/1) and stores the answer as the app does. */
    public void login(String user, String pass) {
        Map<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("password", pass);
        new ProfileRequest(app(), params, 1, new ProfileRequest.ProfileResponseListener() {
            public void onResponse(int id, JSONObject response) {
                AccountUtils.saveUserInfo(app(), response, true);
            }

            public void onError(int id) {
            }

            public boolean shouldRetry() {
                return false;
            }

            public boolean onRequestDone(int id, boolean success) {
                return false;
            }
        }, false).execute("test");
        idle();
    }
}
