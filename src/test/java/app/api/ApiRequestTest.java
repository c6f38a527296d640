/*
 * Runs ApiRequest and ProfileRequest against the test server. It checks paging, per-item lists,
 * per-user favourites, cache fallback when the server is down, and the callbacks for a refused
 * token. Each call goes through send, which builds the parameter map, passes it through
 * AccountUtils.getUserAndToken, sends the request and lets pending work run before returning the
 * callback record.
 */
package app.api;

import static org.junit.Assert.*;

import com.welmenex.account.AccountUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import app.network.ProfileRequest;
import ir.yrajabi.BetterActivity;
import testutil.AppTest;

public class ApiRequestTest extends AppTest {
    /**
     * Records what the callbacks delivered: the last response, the gotItems flag of
     * onRequestFinished, and whether onLoadFailed fired.
     */
    static class Result implements ApiRequest.ApiCallback {
        JSONObject response;
        boolean gotItems, failed;

        public void onResponse(int id, JSONObject response) {
            this.response = response;
        }

        public boolean onRequestFinished(int id, boolean gotItems) {
            this.gotItems = gotItems;
            return false;
        }

        public boolean onLoadFailed(int id) {
            failed = true;
            return false;
        }
    }

    Result send(int id, boolean cache, String... params) {
        Map<String, String> map = new HashMap<>();
        // Parameters come as key, value pairs, so ("page", "2") becomes page=2; an odd count runs
        // past the end of the array.
        for (int i = 0; i < params.length; i += 2)
            map.put(params[i], params[i + 1]);
        Result result = new Result();
        new ApiRequest(app(), AccountUtils.getUserAndToken(app(), map), id, result, false)
                .send(BetterActivity.REQUEST_TAG, cache, 10);
        idle();
        return result;
    }

    @Test
    public void listPagesDifferAndTheLastIsShort() throws Exception {
        Result first = send(1, false, "source", "module:movies", "page", "1", "perpage", "24");
        Result second = send(1, false, "source", "module:movies", "page", "2", "perpage", "24");
        assertTrue(first.gotItems);
        assertEquals(24, first.response.getJSONArray("list").length());
        // The short second page of 6 ends the list after 30 items and starts with a different id
        // than page 1.
        assertEquals(6, second.response.getJSONArray("list").length());
        assertNotEquals(first.response.getJSONArray("list").getJSONObject(0).getInt("id"),
                second.response.getJSONArray("list").getJSONObject(0).getInt("id"));
    }

    @Test
    public void photosCommentsAndRatingLoad() throws Exception {
        assertEquals(3, send(12, false, "person", "1").response.getJSONArray("photos").length());
        // Person 2 has no photos, so onRequestFinished reports no items.
        assertFalse(send(12, false, "person", "2").gotItems);
        assertEquals(6, send(13, false, "product", "1", "page", "2", "perpage", "24").response.getJSONArray("comments").length());
        assertEquals(2, send(14, false, "product", "1").response.getJSONObject("rates").getInt("count"));
    }

    @Test
    public void favouriteIsPerUser() {
        login("ali", "1234");
        assertTrue(AccountUtils.isLoggedIn(app()));
        // Request 28 for product 3 is made as ali; request 2 then reports favorit true for ali and
        // false once sara is logged in.
        send(28, false, "product", "3");
        assertTrue(send(2, false, "product", "3").response.optBoolean("favorit"));
        login("sara", "abcd");
        assertFalse(send(2, false, "product", "3").response.optBoolean("favorit"));
    }

    @Test
    public void stoppedServerFailsUnlessCached() {
        JSONObject cached = send(9, true, "today", "true").response;
        // The first call filled the cache. With the server stopped, a cached request returns the
        // same JSON, while an uncached one ends in onLoadFailed with no response.
        server.stop();
        Result fromCache = send(9, true, "today", "true");
        assertEquals(cached.toString(), fromCache.response.toString());
        Result uncached = send(9, false, "today", "true");
        assertTrue(uncached.failed);
        assertNull(uncached.response);
    }

    @Test
    public void refusedTokenEndsInOnError() {
        StringBuilder calls = new StringBuilder();
        Map<String, String> params = new HashMap<>();
        params.put("user", "1");
        params.put("token", "stale");
        new ProfileRequest(app(), params, 2, new ProfileRequest.ProfileResponseListener() {
            public void onResponse(int id, JSONObject response) {
                calls.append("response ");
            }

            public void onError(int id) {
                calls.append("error ");
            }

            public boolean shouldRetry() {
                return false;
            }

            public boolean onRequestDone(int id, boolean success) {
                calls.append("done ").append(success);
                return false;
            }
        }, true).execute("test");
        idle();
        // A stale token must give onError, then onRequestDone with false, and never onResponse.
        assertEquals("error done false", calls.toString());
    }
}
