package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

// Stands in for the IMA SDK's AdEvent (not served): the events of a stand-in ad. request() plays a 5 s
// ad: CONTENT_PAUSE_REQUESTED and STARTED now, COMPLETED, CONTENT_RESUME_REQUESTED and
// ALL_ADS_COMPLETED at its end.
public class AdEvent {
    public enum AdEventType {
        ALL_ADS_COMPLETED, CONTENT_PAUSE_REQUESTED, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE,
        COMPLETED, CLICKED, TAPPED, PAUSED, SKIPPABLE_STATE_CHANGED, SKIPPED, LOG, RESUMED,
        CONTENT_RESUME_REQUESTED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;

    public AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    // Removing the returned handler's callbacks drops the rest of the ad.
    public static Handler request(AdEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> send(listener, AdEventType.CONTENT_PAUSE_REQUESTED, AdEventType.STARTED));
        handler.postDelayed(() -> send(listener, AdEventType.COMPLETED, AdEventType.CONTENT_RESUME_REQUESTED,
                AdEventType.ALL_ADS_COMPLETED), 5000);
        return handler;
    }

    private static void send(AdEventListener listener, AdEventType... types) {
        for (AdEventType type : types) listener.onAdEvent(new AdEvent(type));
    }
}
