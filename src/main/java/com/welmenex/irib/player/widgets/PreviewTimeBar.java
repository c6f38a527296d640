/*
 * Keeps a SeekBar in step with an ExoPlayer and relays the user's drags. setPlayer starts a
 * self-reposting run loop that copies duration and position into max and progress once a second
 * while the player plays. The dragging flag set by the touch callbacks keeps that loop from moving
 * the thumb under the finger. Each progress change goes to every registered listener, and drags by
 * the user also ask the preview loader for a frame when previews are enabled.
 */
package com.welmenex.irib.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.github.rubensousa.previewseekbar.PreviewView;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.List;

/** The time bar: follows the player's position and tells its listeners of the user's drags. */
public class PreviewTimeBar extends SeekBar implements PreviewView, SeekBar.OnSeekBarChangeListener, Runnable {
    public final List<OnPreviewChangeListener> previewChangeListeners = new ArrayList<>();
    private PreviewLoader previewLoader;
    private boolean previewEnabled = true, dragging;
    private SimpleExoPlayer player;

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setPreviewLoader(PreviewLoader loader) {
        previewLoader = loader;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    /** Shows the player's position now and each second while it plays; null stops. */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        // Dropping any pending run first keeps a second setPlayer call from starting a second
        // loop.
        removeCallbacks(this);
        if (player != null)
            run();
    }

    @Override
    public void run() {
        if (!dragging) {
            setMax((int) player.getDuration());
            setProgress((int) player.getCurrentPosition());
        }
        // Once playback stops the loop stops reposting and does not restart by itself; calling
        // setPlayer again starts it.
        if (player.isPlaying())
            postDelayed(this, 1000);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        for (OnPreviewChangeListener l : previewChangeListeners) l.onStartPreview(this, getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for (OnPreviewChangeListener l : previewChangeListeners) l.onPreview(this, progress, fromUser);
        if (fromUser && previewEnabled)
            previewLoader.loadPreview(progress, getMax());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        for (OnPreviewChangeListener l : previewChangeListeners) l.onStopPreview(this, getProgress());
    }
}
