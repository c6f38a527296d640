/*
 * Draws a filled circle in the current colour behind a PlayPauseDrawable and toggles between play
 * and pause on each click. COLOR exposes the colour as an animatable property whose setter redraws
 * the view. performClick cancels any running animatorSet, flips the drawable's isPlay, and snaps
 * colour and drawable progress to the new state before the click listeners run.
 */
package com.welmenex.irib.player.widgets;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.widget.ImageView;

import app.base.core.player.drawable.PlayPauseDrawable;

/** The round play/pause button; its colour and drawable follow the play state. */
public class PlayPauseView extends ImageView {
    public static final Property<PlayPauseView, Integer> COLOR = new Property<PlayPauseView, Integer>(Integer.class, "color") {
        @Override
        public Integer get(PlayPauseView view) {
            return view.color;
        }

        @Override
        public void set(PlayPauseView view, Integer value) {
            view.color = value;
            view.invalidate();
        }
    };

    public final PlayPauseDrawable drawable = new PlayPauseDrawable();
    public AnimatorSet animatorSet;
    public int pauseColor = 0xFF546E7A, playColor = 0xFF1565C0;
    /**
     * Field initialisers run in order, so this takes pauseColor's starting value; changing
     * pauseColor later shows only after the next click.
     */
    private int color = pauseColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(drawable);
    }

    /** Flips the state before the click listener reads it. */
    @Override
    public boolean performClick() {
        if (animatorSet != null)
            animatorSet.cancel();
        drawable.isPlay = !drawable.isPlay;
        COLOR.set(this, drawable.isPlay ? playColor : pauseColor);
        PlayPauseDrawable.PROGRESS.set(drawable, drawable.isPlay ? 1f : 0f);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        // The radius is half the shorter side, so a 100 by 60 view gets radius 30 centred at 50,
        // 30; drawing before super.onDraw keeps the icon on top.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
