package com.google.android.exoplayer2;

// Stands in for ExoPlayer's Player (not served): the states and the listener of the player stand-in.
public interface Player {
    int STATE_IDLE = 1, STATE_READY = 3, STATE_ENDED = 4;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onVideoSizeChanged(int width, int height);

        void onPlayerError(Exception error);
    }
}
