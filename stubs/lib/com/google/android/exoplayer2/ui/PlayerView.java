package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Stands in for ExoPlayer's PlayerView (not served): a FrameLayout whose controller is its child from the
// layout (the library inflates exo_player_control_view); a tap shows or hides the controller. It keeps
// the resize mode and draws no video.
public class PlayerView extends FrameLayout {
    private int resizeMode;
    private PlayerControlView.VisibilityListener visibilityListener;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public boolean performClick() {
        int visibility = getChildAt(0).getVisibility() == VISIBLE ? GONE : VISIBLE;
        getChildAt(0).setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
        return super.performClick();
    }
}
