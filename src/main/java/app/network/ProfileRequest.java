/*
 * Wraps an ApiRequest aimed at the "profile/" path and forwards its responses and completion to a
 * ProfileResponseListener. Nothing is sent until execute is called. On a failed load, it sends the
 * request once more with the same tag if the listener's shouldRetry allows it. Otherwise it calls
 * onError and then onRequestDone with false.
 */
package app.network;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

import app.api.ApiRequest;

// A profile/<id> request through ApiRequest; HTTP 401 or a failure -> onError, then onRequestDone.
public class ProfileRequest implements ApiRequest.ApiCallback {

    public interface ProfileResponseListener {
        void onResponse(int requestId, JSONObject response);

        void onError(int requestId);

        boolean shouldRetry();

        boolean onRequestDone(int requestId, boolean success);
    }

    private final ApiRequest request;
    private final ProfileResponseListener listener;
    private String tag;
    /**
     * Limits each ProfileRequest object to one retry, however often loading fails.
     */
    private boolean retried;

    public ProfileRequest(Context context, Map<String, String> params, int id, ProfileResponseListener listener, boolean unused) {
        this.listener = listener;
        request = new ApiRequest(context, params, id, this, false);
        // Set before any send, since execute is the only place the request goes out.
        request.path = "profile/";
    }

    public void execute(String tag) {
        // Kept so that a retry goes out under the same tag.
        this.tag = tag;
        request.send(tag, false, 0);
    }

    @Override
    public void onResponse(int id, JSONObject response) {
        listener.onResponse(id, response);
    }

    @Override
    public boolean onRequestFinished(int id, boolean gotItems) {
        // Completion after a response is always reported to the listener as success, whatever
        // gotItems is.
        return listener.onRequestDone(id, true);
    }

    @Override
    public boolean onLoadFailed(int id) {
        if (!retried && listener.shouldRetry()) {
            retried = true;
            execute(tag);
            return true;
        }
        listener.onError(id);
        // The listener's answer becomes the value returned to ApiRequest.
        return listener.onRequestDone(id, false);
    }
}
