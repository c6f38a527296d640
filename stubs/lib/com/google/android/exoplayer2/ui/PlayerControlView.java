package com.google.android.exoplayer2.ui;

// Stands in for ExoPlayer's PlayerControlView (not served): its visibility listener.
public class PlayerControlView {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
