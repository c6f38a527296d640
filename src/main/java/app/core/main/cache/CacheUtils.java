/*
 * Clears or trims the app's cache directory. Both operations get their file list from walk, which
 * puts each folder's contents before the folder itself.
 */
package app.core.main.cache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CacheUtils {

    /** Empties the cache folder. */
    public static void clearCache(Context context) {
        for (File f : walk(context.getCacheDir(), new ArrayList<>())) {
            // A folder can only be deleted once it is empty; walk's contents-first order makes
            // each folder empty by the time its turn comes.
            f.delete();
        }
    }

    /** Deletes the oldest cached files until the rest take at most limit bytes. */
    public static void trimCache(Context context, long limit) {
        List<File> files = new ArrayList<>();
        long size = 0;
        for (File f : walk(context.getCacheDir(), new ArrayList<>())) {
            // Only files count toward the size and become candidates; folders are left in place.
            if (f.isFile()) {
                files.add(f);
                size += f.length();
            }
        }
        // Oldest last-modified first. Example: limit 100 with files of 60 (oldest), 50 and 40
        // bytes, total 150: deleting the 60 leaves 90, and the loop stops.
        Collections.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; size > limit && i < files.size(); i++) {
            size -= files.get(i).length();
            files.get(i).delete();
        }
    }

    // files and folders under dir, children first
    private static List<File> walk(File dir, List<File> out) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there.
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                walk(f, out);
                out.add(f);
            }
        }
        return out;
    }
}
