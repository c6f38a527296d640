/*
 * A static list of in-flight requests shared by every screen, guarded by the class lock.
 * ApiRequest.send adds a request and its done() removes it on the main thread. cancelAll flags the
 * matching requests so done() skips their callbacks.
 */
package app.core.common.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.api.ApiRequest;

// Requests on their way; cancelAll drops the answers of those that context made with the tag.
public class ApiRequestQueue {
    private static final List<ApiRequest> requests = new ArrayList<>();

    public static synchronized void add(ApiRequest request) {
        requests.add(request);
    }

    public static synchronized void remove(ApiRequest request) {
        requests.remove(request);
    }

    public static synchronized void cancelAll(Context context, Object tag) {
        for (Iterator<ApiRequest> it = requests.iterator(); it.hasNext(); ) {
            ApiRequest request = it.next();
            // The tag argument must be non-null; requests with a null tag never match, and owners
            // are compared by identity.
            if (tag.equals(request.tag) && request.owner == context) {
                request.cancelled = true;
                // Already removed here, so the later remove in done() finds nothing.
                it.remove();
            }
        }
    }
}
