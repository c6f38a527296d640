/*
 * Drawn as a white fill whose eight points are interpolated by progress between the two shape
 * tables, inside a centred square half the smaller side of the bounds. Animating PROGRESS changes
 * progress and invalidates, so each frame redraws; PlayPauseAnimatorListener then sets isPlay from
 * where the animation stopped.
 */
package app.base.core.player.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

/** A play triangle (progress 0) that morphs into pause bars (progress 1); isPlay: the pause shape, shown while playing. */
public class PlayPauseDrawable extends Drawable {
    /**
     * Lets an ObjectAnimator drive progress; set invalidates so the new shape is drawn.
     */
    public static final Property<PlayPauseDrawable, Float> PROGRESS = new Property<PlayPauseDrawable, Float>(Float.class, "progress") {
        @Override
        public Float get(PlayPauseDrawable drawable) {
            return drawable.progress;
        }

        @Override
        public void set(PlayPauseDrawable drawable, Float value) {
            drawable.progress = value;
            drawable.invalidateSelf();
        }
    };

    // Two shapes of four points in a unit square: the triangle's halves, and the two bars.
    private static final float[] PLAY = {0, 0, .5f, .25f, .5f, .75f, 0, 1, .5f, .25f, 1, .5f, 1, .5f, .5f, .75f};
    /**
     * Both tables must hold 16 floats, since draw reads indices 0 to 15 of each.
     */
    private static final float[] PAUSE = {0, 0, .35f, 0, .35f, 1, 0, 1, .65f, 0, 1, 0, 1, 1, .65f, 1};

    public boolean isPlay;
    public float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For 100×60 bounds, size is 30, and the shape sits in a 30×30 square whose corner is 15
        // left of and above the centre.
        float size = Math.min(bounds.width(), bounds.height()) / 2f;
        float left = bounds.exactCenterX() - size / 2, top = bounds.exactCenterY() - size / 2;
        // Reuses the path's storage while dropping the previous frame's points.
        path.rewind();
        // The loop steps over eight points; i of 0 and 8 start a new contour, which the default
        // fill style closes.
        for (int i = 0; i < 16; i += 2) {
            // Linear interpolation; at progress 0.5 the second point's x moves halfway from 0.5 to
            // 0.35, giving 0.425 of size.
            float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * progress);
            float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * progress);
            if (i % 8 == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the anti-aliased shape is painted, so the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
