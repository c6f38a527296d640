package com.google.android.exoplayer2;

// Stands in for ExoPlayer's PlaybackParameters (not served): the speed; the stand-in keeps no pitch.
public class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed, float pitch, boolean skipSilence) {
        this.speed = speed;
    }
}
