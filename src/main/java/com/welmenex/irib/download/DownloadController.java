/*
 * Downloads product files into a downloads folder under the app's files dir, tracking each in the
 * public downloads list with a state and a percent progress. startDownload queues fetch on a
 * shared single-thread executor, so files arrive one at a time. fetch streams the bytes, saves the
 * finished file's description to the "downloads" preferences keyed by URL, and posts
 * onDownloadFinished to subscribers on the main thread. The constructor rebuilds the list from
 * those preferences as finished entries.
 */
package com.welmenex.irib.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.core.common.product.list.DownloadAdapter;
import app.product.model.ProductFile;

/**
 * Downloads product files into the app's files dir, one at a time, and tells its subscribers.
 * Finished ones are kept in the "downloads" preferences (url -> file), so a new controller lists them.
 */
public class DownloadController {
    public static final int STATE_RUNNING = 1, STATE_DONE = 2, STATE_FAILED = 3;
    /**
     * Static, so downloads from every controller share the one worker thread.
     */
    public static Executor executor = Executors.newSingleThreadExecutor();

    public static class Download {
        public ProductFile file;
        public File target;
        /**
         * Volatile because the worker thread writes these while the UI thread and removeDownload
         * read or change them.
         */
        public volatile int state, progress;
    }

    public final List<Download> downloads = new ArrayList<>();
    /**
     * Weakly held, so a listener that is garbage collected leaves the set without unsubscribing.
     */
    private final Set<DownloadAdapter.Listener> subscribers = Collections.newSetFromMap(new WeakHashMap<>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private final File dir;
    private final SharedPreferences saved;

    public DownloadController(Context context) {
        dir = new File(context.getFilesDir(), "downloads");
        saved = context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
        // Each value is the JSON string that fetch stored for a finished download, so every
        // restored entry starts done at 100.
        for (Object json : saved.getAll().values()) {
            try {
                Download d = add(ProductFile.parse(new JSONObject((String) json)));
                d.state = STATE_DONE;
                d.progress = 100;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private Download add(ProductFile file) {
        Download d = new Download();
        d.file = file;
        // The file is named after the last segment of the URL path, so a URL ending in
        // /films/a.mp4 is saved as downloads/a.mp4.
        d.target = new File(dir, Uri.parse(file.url).getLastPathSegment());
        downloads.add(d);
        return d;
    }

    public void subscribe(DownloadAdapter.Listener listener) {
        subscribers.add(listener);
    }

    public Download find(ProductFile file) {
        for (Download d : downloads)
            if (d.file.url.equals(file.url))
                return d;
        return null;
    }

    /** Starts a new download, or retries a failed one. */
    public void startDownload(FragmentManager fragmentManager, ProductFile file, Object extra) {
        Download d = find(file);
        if (d == null) {
            d = add(file);
        } else if (d.state != STATE_FAILED) {
            return;
        }
        d.state = STATE_RUNNING;
        Download download = d;
        executor.execute(() -> fetch(download));
    }

    private void fetch(Download d) {
        try {
            dir.mkdirs();
            URLConnection connection = new URL(d.file.url).openConnection();
            long total = connection.getContentLength(), done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(d.target);
            byte[] buffer = new byte[8192];
            // The loop ends at the end of the stream, or when the state leaves RUNNING, as
            // removeDownload does by setting it to 0.
            for (int n; d.state == STATE_RUNNING && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // The content length is -1 when the server sends none, and then progress isn't
                // updated until the end; otherwise 4096 of 16384 bytes gives 25.
                if (total > 0)
                    d.progress = (int) (done * 100 / total);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            d.state = STATE_FAILED;
        }
        // failed, or removed while running
        if (d.state != STATE_RUNNING) {
            d.target.delete();
            return;
        }
        d.progress = 100;
        d.state = STATE_DONE;
        try {
            // Stored with the keys ProductFile.parse reads, so the constructor can rebuild the
            // entry.
            saved.edit().putString(d.file.url, new JSONObject().put("quality", d.file.quality)
                    .put("title", d.file.title).put("size", d.file.size).put("url", d.file.url).toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        main.post(() -> {
            // Iterates over a copy, so a listener that subscribes during the callback doesn't
            // disturb the loop.
            for (DownloadAdapter.Listener listener : new ArrayList<>(subscribers))
                listener.onDownloadFinished(d.file);
        });
    }

    public void removeDownload(ProductFile file) {
        Download d = find(file);
        if (d != null) {
            downloads.remove(d);
            saved.edit().remove(file.url).apply();
            // Leaving RUNNING stops an active fetch at its next read, and fetch then deletes the
            // partial file as well.
            d.state = 0;
            d.target.delete();
        }
    }
}
