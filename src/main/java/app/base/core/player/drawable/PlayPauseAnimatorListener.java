package app.base.core.player.drawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** At the end of a progress animation, sets the drawable's state to the shape reached. */
public class PlayPauseAnimatorListener extends AnimatorListenerAdapter {
    private final PlayPauseDrawable drawable;

    public PlayPauseAnimatorListener(PlayPauseDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        drawable.isPlay = drawable.progress > 0.5f;
    }
}
