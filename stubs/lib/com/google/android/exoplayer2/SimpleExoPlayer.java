/*
 * Takes the link string itself in prepare, whereas ExoPlayer's prepare takes a media source. It
 * also moves from STATE_IDLE straight to STATE_READY, with no buffering state between them.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

// Stands in for ExoPlayer's SimpleExoPlayer (not served). It decodes nothing: a stream is a media of
// DURATION ms, 1280x720, in 360p, 480p and 720p (an empty link fails). It keeps play state, speed and a
// position that runs with the clock while playing, and reports to its listeners on the main thread.
public class SimpleExoPlayer {
    public static final long DURATION = 600000;

    private final DefaultTrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = Player.STATE_IDLE;
    private float speed = 1;
    private long position, since;
    private final Runnable end = () -> {
        sync();
        position = DURATION;
        state = Player.STATE_ENDED;
        changed(true);
    };

    public SimpleExoPlayer(Context context, DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(String uri) {
        handler.post(() -> {
            if (uri == null || uri.isEmpty()) {
                for (Player.EventListener l : listeners) l.onPlayerError(new Exception("No stream"));
                return;
            }
            trackSelector.setQualities(new int[]{360, 480, 720});
            for (Player.EventListener l : listeners) l.onVideoSizeChanged(1280, 720);
            sync();
            state = Player.STATE_READY;
            changed(true);
        });
    }

    public boolean isPlaying() {
        return playWhenReady && state == Player.STATE_READY;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean play) {
        sync();
        playWhenReady = play;
        changed(true);
    }

    public void seekTo(int windowIndex, long ms) {
        sync();
        position = Math.min(ms, DURATION);
        if (state == Player.STATE_ENDED) state = Player.STATE_READY;
        changed(true);
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        sync();
        speed = parameters.speed;
        changed(false);
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    /**
     * Returns DURATION even before prepare, whereas ExoPlayer returns C.TIME_UNSET until the
     * duration is known.
     */
    public long getDuration() {
        return DURATION;
    }

    public long getCurrentPosition() {
        if (!isPlaying()) return position;
        return Math.min(DURATION, position + (long) ((SystemClock.uptimeMillis() - since) * speed));
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void sync() {
        position = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        handler.removeCallbacks(end);
    }

    private void changed(boolean report) {
        if (isPlaying()) handler.postDelayed(end, (long) ((DURATION - position) / speed));
        if (report) for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }
}
