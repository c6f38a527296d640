package com.google.android.exoplayer2.ui;

// Stands in for ExoPlayer's AspectRatioFrameLayout (not served): its resize modes.
public class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0, RESIZE_MODE_ZOOM = 4;
}
