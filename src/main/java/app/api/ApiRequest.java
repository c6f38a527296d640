/*
 * A request registers itself in ApiRequestQueue when sent and runs on a shared thread pool. It
 * either reads a fresh cached answer from cacheDir/api or posts form-encoded params and may store
 * the reply there. The outcome is posted back to the main thread, where done() always unregisters
 * it and hides its progress view. The callback is skipped if cancelAll marked it cancelled;
 * otherwise onResponse is followed by onRequestFinished, and any exception goes to onLoadFailed
 * instead.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.welmenex.filmaa.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.core.common.network.ApiRequestQueue;

// POSTs the params to <base>api/<id>; the callbacks run on the main thread.
public class ApiRequest {

    public interface ApiCallback {
        void onResponse(int id, JSONObject response);

        /**
         * gotItems comes from hasItems on the answer; send ignores the returned boolean, as it
         * does for onLoadFailed.
         */
        default boolean onRequestFinished(int id, boolean gotItems) {
            return false;
        }

        default boolean onLoadFailed(int id) {
            return false;
        }
    }

    /**
     * Shared by every request: at most four run at once, and the rest wait in the pool's queue.
     */
    public static Executor executor = Executors.newFixedThreadPool(4);

    private final Context context;
    private final Map<String, String> params;
    private final int id;
    private final ApiCallback callback;
    private View progressView;
    public String path = "api/";
    public Object tag;
    public Context owner; // the screen that made it, for ApiRequestQueue.cancelAll
    /**
     * Written by ApiRequestQueue.cancelAll and read in done() on the main thread; volatile makes
     * that write visible across threads.
     */
    public volatile boolean cancelled;

    public ApiRequest(Context context, Map<String, String> params, int id, ApiCallback callback, boolean unused) {
        // The application context is used for the cache dir and preferences; owner keeps the
        // caller's context only so cancelAll can match requests by identity.
        this.context = context.getApplicationContext();
        this.owner = context;
        this.params = params;
        this.id = id;
        this.callback = callback;
    }

    public ApiRequest(Context context, Map<String, String> params, int id, ApiCallback callback, View progressView) {
        this(context, params, id, callback, false);
        this.progressView = progressView;
    }

    /**
     * A non-null "api_url" in the default preferences overrides the built-in resource. It is
     * joined to path with no separator, so it must end with a slash.
     */
    public static String baseUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("api_url", null);
        return url != null ? url : context.getString(R.string.api_base_url);
    }

    /**
     * cacheMinutes sets both how old a cached file may be and, when above 0, whether the answer is
     * written. For example, 10 accepts a file modified within the last 600000 ms. useCache false
     * with 0 minutes deletes every cached answer before posting.
     */
    public void send(Object tag, boolean useCache, int cacheMinutes) {
        this.tag = tag;
        // Registered before any work starts, so cancelAll can reach it while it is still in
        // flight.
        ApiRequestQueue.add(this);
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
        String url = baseUrl(context) + path + id;
        File dir = new File(context.getCacheDir(), "api");
        // The TreeMap sorts the params by key, so the same params in any insertion order give the
        // same file name: the id, an underscore, then the hex hash of url plus params.
        File cache = new File(dir, id + "_" + Integer.toHexString((url + new TreeMap<>(params)).hashCode()));
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                JSONObject json;
                // lastModified is 0 for a missing file, so a missing file never counts as fresh
                // and the request falls through to the network.
                if (useCache && cache.lastModified() > System.currentTimeMillis() - cacheMinutes * 60000L) {
                    json = new JSONObject(read(new FileInputStream(cache)));
                } else {
                    // a request that changes data (nothing to cache) drops the cached answers
                    File[] cached = !useCache && cacheMinutes == 0 ? dir.listFiles() : null;
                    // listFiles gives null when the directory does not exist yet, so there is
                    // nothing to delete.
                    if (cached != null)
                        for (File f : cached)
                            f.delete();
                    json = new JSONObject(post(url, params));
                    // If the directory cannot be created, the answer is still delivered but not
                    // cached.
                    if (cacheMinutes > 0 && (dir.isDirectory() || dir.mkdirs())) {
                        OutputStream out = new FileOutputStream(cache);
                        out.write(json.toString().getBytes("UTF-8"));
                        out.close();
                    }
                }
                // The lambda needs an effectively final variable, and json is assigned in two
                // branches.
                JSONObject answer = json;
                main.post(() -> {
                    // done() runs before the cancellation check, so even a cancelled request
                    // leaves the queue and hides its progress view.
                    if (done()) {
                        callback.onResponse(id, answer);
                        callback.onRequestFinished(id, hasItems(answer));
                    }
                });
            } catch (Exception e) {
                // Any failure arrives here: a network error, a status other than 200, an
                // unreadable cache file or unparsable JSON.
                main.post(() -> {
                    if (done())
                        callback.onLoadFailed(id);
                });
            }
        });
    }

    private boolean done() {
        ApiRequestQueue.remove(this);
        if (progressView != null)
            progressView.setVisibility(View.GONE);
        return !cancelled;
    }

    /**
     * True if any top-level value is an array or object longer than its empty text. For example,
     * {"items":[]} gives false and {"items":[1]} gives true; strings and numbers never count.
     */
    private static boolean hasItems(JSONObject json) {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            Object value = json.opt(keys.next());
            if ((value instanceof JSONArray || value instanceof JSONObject) && value.toString().length() > 2)
                return true;
        }
        return false;
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // Non-200 replies become an IOException and end in onLoadFailed.
        if (c.getResponseCode() != 200)
            throw new IOException("HTTP " + c.getResponseCode());
        return read(c.getInputStream());
    }

    private static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream. An empty stream throws NoSuchElementException, which send treats as a
            // failure.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
