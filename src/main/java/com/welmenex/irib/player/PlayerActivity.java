/*
 * Full-screen video player screen that reads stream and product details from the launching intent
 * and drives a PlayerManager built around the PlayerView. Fields are filled in onCreate and handed
 * to PlayerManager.startNew on every resume. On pause the position is saved and the player is
 * released and nulled, so each resume starts a fresh player. Taps arrive through onClick,
 * onContentClick and the preview-bar callbacks, which toggle the controls, resize mode, speed,
 * quality overlay and end dialog. One Handler schedules the delayed hiding of controls and system
 * bars, and ad events show or hide the title bar.
 */
package com.welmenex.irib.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.github.rubensousa.previewseekbar.PreviewView;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.circularreveal.CircularRevealCompat;
import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.snackbar.Snackbar;
import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;
import com.welmenex.irib.player.widgets.PlayPauseView;
import com.welmenex.irib.player.widgets.PreviewTimeBar;
import com.welmenex.irib.player.widgets.TrackSelectorView;

import ir.yrajabi.BetterActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import app.UiUtils;
import app.api.ApiRequest;
import app.core.main.Utils;
import app.base.core.player.PlayerConfig;
import app.base.core.player.PlayerManager;
import app.base.core.player.drawable.PlayPauseAnimatorListener;
import app.base.core.player.drawable.PlayPauseDrawable;

import org.json.JSONObject;

public class PlayerActivity extends BetterActivity implements View.OnClickListener, ApiRequest.ApiCallback, AdEvent.AdEventListener, PlayerManager.PlayerListener, PlayerControlView.VisibilityListener, PreviewView.OnPreviewChangeListener {

    /**
     * Playback resize modes.
     */
    public enum ResizeMode {
        VIDEO_RESIZE_MODE_FIT,
        VIDEO_RESIZE_MODE_ZOOM;

        public ResizeMode toggle() {
            // XOR with 1 flips ordinal 0 and 1, so FIT becomes ZOOM and ZOOM becomes FIT; this
            // only holds while the enum has exactly two constants.
            return ResizeMode.values()[this.ordinal() ^ 1];
        }
    }

    public enum PlaybackSpeed {
        PLAYBACK_SPEED_025,
        PLAYBACK_SPEED_05,
        PLAYBACK_SPEED_10,
        PLAYBACK_SPEED_20,
        PLAYBACK_SPEED_40,
        ;

        public String getSpeedString() {
            // Up to two decimals and a trailing "x", so 2.0 shows as "2x" and 0.25 as "0.25x".
            return new DecimalFormat("0.##").format(getSpeedValue()) + "x";
        }

        public float getSpeedValue() {
            // The value comes from the ordinal, not the name: 2^(ordinal-2) gives 0.25, 0.5, 1, 2
            // and 4, so constants must stay in this doubling order.
            return (float) Math.pow(2, this.ordinal() - 2);
        }

        public PlaybackSpeed toggle() {
            int speedsCount = PlaybackSpeed.values().length;
            int nextSpeedIndex = this.ordinal() + 1;
            // Wraps past the last constant, so 4x cycles back to 0.25x.
            if (nextSpeedIndex >= speedsCount)
                nextSpeedIndex = 0;

            return PlaybackSpeed.values()[nextSpeedIndex];
        }
    }

    public PlayerView playerView;
    public View contentView;
    public PlayerManager playerManager;
    public boolean controlsVisible;

    public View titleLayout;
    public View dialogLayout;

    public Button qualitySelectorButton;
    public View qualitySelectorFrame;
    public PreviewTimeBar previewTimeBar;
    public PlayPauseView playPauseView;

    public String streamLink;
    public String streamSubtitle;
    public String streamImage;
    public String streamPreviewSprite;
    public long productStartTime;
    public String productId;
    public String productCode;
    public boolean streamShowAds;
    public boolean hasProduct;
    public boolean streamIsDemo;

    public Toast toast;

    public ResizeMode resizeMode = ResizeMode.VIDEO_RESIZE_MODE_FIT;
    /**
     * Ordinal 2, which getSpeedValue turns into normal 1x speed.
     */
    public PlaybackSpeed playbackSpeed = PlaybackSpeed.PLAYBACK_SPEED_10;
    /**
     * Set once an ad has been shown; ads are not requested again on resume.
     */
    public boolean adStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        controlsVisible = true;

        // Initiate components
        playerView = findViewById(R.id.player_view);
        // The time bar lives in the player's controller layout, so it is looked up through
        // playerView.
        previewTimeBar = playerView.findViewById(R.id.exo_progress);

        playerManager = new PlayerManager(this, playerView, findViewById(R.id.imageView), this, this);
        contentView = playerView;
        titleLayout = findViewById(R.id.player_title_layout);
        dialogLayout = findViewById(R.id.player_dialog_layout);
        qualitySelectorFrame = findViewById(R.id.player_quality_selector_frame);
        qualitySelectorButton = findViewById(R.id.player_quality_selector);
        playPauseView = findViewById(R.id.exo_play_pause);

        // OnClickListeners
        playPauseView.setOnClickListener(this);
        findViewById(R.id.exo_size_toggle).setOnClickListener(this);
        findViewById(R.id.exo_speed_toggle).setOnClickListener(this);
        findViewById(R.id.player_exit_btn).setOnClickListener(this);
        previewTimeBar.previewChangeListeners.add(this);
        // The PlayerManager serves as the preview loader, but previewing is switched off here.
        previewTimeBar.setPreviewLoader(playerManager);
        previewTimeBar.setPreviewEnabled(false);
        qualitySelectorButton.setOnClickListener(this);
        playerView.setControllerVisibilityListener(this);
        // Taps on the video area go to onContentClick rather than the shared onClick switch.
        contentView.setOnClickListener(this::onContentClick);

        hasProduct = false;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            streamLink = extras.getString("streamLink");
            streamImage = extras.getString("streamImage");
            streamSubtitle = extras.getString("streamSubtitle");
            streamPreviewSprite = extras.getString("streamPreviewSprite");
            streamShowAds = extras.getBoolean("streamShowAds");
            streamIsDemo = extras.getBoolean("streamIsDemo");

            String caption = extras.getString("caption");
            if (caption != null) {
                UiUtils.setText(findViewById(R.id.player_title), caption);
                setTitle(caption);
            }

            productStartTime = extras.getLong("productStartTime", 0);
            // The extra defaults to an empty string, so with extras present productId is never
            // null and only a non-empty code counts as a product.
            productCode = extras.getString("productID", "");
            productId = productCode;
            if (productId.length() > 0) {
                hasProduct = true;
                // A start time from the intent wins; only when it is zero or less is the saved
                // position used, e.g. extra 0 and a saved 90000 gives a 90000 ms start.
                if (productStartTime <= 0)
                    productStartTime = UiUtils.getSavedPosition(this, productId);

                HashMap<String, String> params = new HashMap<>();
                params.put("product", productCode);
                // Sends a product request with request code 6; results come back through
                // onResponse and onRequestFinished.
                ApiRequest request = new ApiRequest(this, AccountUtils.getUserAndToken(this, params), 6, this, false);
                request.send(REQUEST_TAG, false, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the listener first leaves the manager with no reference back to this finishing
        // activity while it releases.
        playerManager.listener = null;
        SimpleExoPlayer player = playerManager.player;
        // onPause may already have released and nulled the player, so this release only runs when
        // it has not.
        if (player != null) {
            player.release();
            playerManager.player = null;
        }
        playerManager.releaseResources();
        cancelToast();
        super.onDestroy();
    }

    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility == View.VISIBLE) {
            // Visible controls get the solid toolbar background, and the logo, exit and quality
            // buttons fade to full opacity over 500 ms.
            titleLayout.setBackgroundResource(R.drawable.toolbar_bg);
            titleLayout.findViewById(R.id.player_title_logo).animate().alpha(1).setDuration(500);
            titleLayout.findViewById(R.id.player_exit_btn).animate().alpha(1).setDuration(500);
            qualitySelectorButton.animate().alpha(1).setDuration(500);

            qualitySelectorButton.setActivated(true);
            titleLayout.findViewById(R.id.player_title).setVisibility(View.VISIBLE);
        } else {
            titleLayout.setBackground(null);
            titleLayout.findViewById(R.id.player_title_logo).animate().alpha(0.3f).setDuration(500);
            titleLayout.findViewById(R.id.player_exit_btn).animate().alpha(0.3f).setDuration(500);
            // When hiding, the quality button stays activated until its fade to 0.3 finishes, and
            // only then is it deactivated.
            qualitySelectorButton.animate().alpha(0.3f).setDuration(500).withEndAction(() -> qualitySelectorButton.setActivated(false));

            titleLayout.findViewById(R.id.player_title).setVisibility(View.INVISIBLE);
        }
    }

    public final void cancelToast() {
        // A null check because no toast may have been shown yet.
        if (toast != null)
            toast.cancel();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.player_exit_btn:
                finish();
                break;

            case R.id.exo_play_pause: {
                // The drawable's isPlay flag is passed straight to setPlayWhenReady; the icon
                // itself is changed through animatePlayPause.
                boolean isPlay = playPauseView.drawable.isPlay;
                SimpleExoPlayer player = playerManager.player;
                if (player != null)
                    player.setPlayWhenReady(isPlay);
                break;
            }

            case R.id.exo_size_toggle:
                resizeMode = resizeMode.toggle();
                // autoResize false takes the manual branch, which applies the toggled mode and
                // shows a toast; the zero sizes are ignored there.
                updateResizeMode(0, 0, false);
                break;

            case R.id.player_quality_selector:
                // No mapped track info exists until tracks are known, and a tap before then does
                // nothing.
                if (playerManager.trackSelector.getCurrentMappedTrackInfo() != null){
                    TrackSelectorView trackSelectorView = findViewById(R.id.player_quality_selector_view);
                    trackSelectorView.trackSelector = playerManager.trackSelector;
                    trackSelectorView.rendererIndex = 0;
                    trackSelectorView.selectionOverride = null;
                    trackSelectorView.updateViews();

                    // Circular reveal from the top-left corner over the whole frame
                    double radius = Math.sqrt(Math.pow(qualitySelectorFrame.getHeight(), 2.0) + Math.pow(qualitySelectorFrame.getWidth(), 2.0));
                    Animator revealAnimator = CircularRevealCompat.createCircularReveal((CircularRevealWidget) qualitySelectorFrame, 0.0f, 0.0f, 0.0f, (float) radius);
                    // The frame is made visible before the animator starts so the reveal has
                    // something to draw.
                    qualitySelectorFrame.setVisibility(View.VISIBLE);
                    revealAnimator.start();
                }
                break;

            case R.id.exo_speed_toggle:
                playbackSpeed = playbackSpeed.toggle();
                float playbackSpeedValue = playbackSpeed.getSpeedValue();
                // Sets the new speed with pitch 1.0 and skipSilence false.
                playerManager.player.setPlaybackParameters(new PlaybackParameters(playbackSpeedValue, 1.0f, false));

                cancelToast();
                String speedText;
                // Exact float comparison works because every speed is an exact power of two.
                if (playbackSpeedValue == 1.0f)
                    speedText = getString(R.string.player_playback_speed_normal);
                else
                    speedText = getString((playbackSpeedValue > 1.0f) ? R.string.player_playback_speed_fast : R.string.player_playback_speed_slow) + ' ' + playbackSpeed.getSpeedString();

                // The earlier toast was cancelled just above, so rapid taps replace the message
                // instead of queueing several.
                toast = showToast(this, R.layout.toast_large, R.id.toast_text, speedText, Toast.LENGTH_SHORT, ToastType.TOAST_NONE, 3);
                break;

            case R.id.player_dialog_replay_btn: {
                dialogLayout.setVisibility(View.GONE);
                SimpleExoPlayer player = playerManager.player;
                if (player != null) {
                    // Replay seeks to the start of the current window and resumes playing.
                    player.seekTo(player.getCurrentWindowIndex(), 0L);
                    playerManager.player.setPlayWhenReady(true);
                }
                break;
            }

            case R.id.player_dialog_action_btn:
                // In demo mode the caller receives RESULT_OK; otherwise the activity just finishes
                // without setting a result.
                if (streamIsDemo){
                    setResult(RESULT_OK);
                    finish();
                } else {
                    finish();
                }
                break;

            case R.id.player_dialog_dismiss_btn:
                dialogLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStopPreview(PreviewView previewView, int progress) {
        SimpleExoPlayer player = playerManager.player;
        if (player != null) {
            // Seeks within the current window to the dragged progress, in ms, and resumes playback.
            player.seekTo(player.getCurrentWindowIndex(), progress);
            playerManager.player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStartPreview(PreviewView previewView, int progress) {
        // Starting a scrub dismisses any open end dialog.
        dialogLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        SimpleExoPlayer player = playerManager.player;
        if (player != null) {
            // The position is stored twice: persistently under productId, and in the manager as
            // resumePosition.
            UiUtils.savePosition(this, productId, player.getCurrentPosition());
            playerManager.resumePosition = player.getCurrentPosition();
            playerManager.releaseResources();
            // Resources are released before the player itself, and the field is nulled so
            // onDestroy and other null checks skip the dead player.
            playerManager.player.release();
            playerManager.player = null;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Controls are hidden 100 ms after creation.
        scheduleHide(100);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The ad flag becomes false once any ad has started, so a resume after an ad does not ask
        // the new player for ads.
        playerManager.startNew(new PlayerConfig(streamLink, streamImage, streamSubtitle, streamPreviewSprite, !adStarted && streamShowAds, hasProduct, true, productStartTime));
        scheduleHide(100);

        if (Utils.isVpnActive(this)){
            // The VPN notice stays until dismissed; its OK action has an empty handler.
            Snackbar.make(findViewById(R.id.player_view), R.string.toast_turn_vpn_off_to_speedup, Snackbar.LENGTH_INDEFINITE).setAction(R.string.dialog_ok, (view -> {})).show();
        }
    }

    @SuppressLint("InlinedApi")
    public final Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the status and navigation bars in sticky immersive mode, with stable layout so
            // content does not jump when the bars return.
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    public final Handler handler = new Handler();
    /**
     * Despite its name, this runnable shows the action bar; hideControls removes any pending run
     * of it.
     */
    public final Runnable hideActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.show();
        }
    };

    /**
     * A single stored instance is needed so removeCallbacks in scheduleHide can match the runnable
     * it posted.
     */
    public final Runnable hideControlsRunnable = this::hideControls;

    public void onContentClick(View view) {
        // If the quality overlay is open, a tap only closes it and the controls stay as they are.
        if (hideQualitySelector())
            return;

        if (controlsVisible)
            hideControls();
    }

    public final void hideControls() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        controlsVisible = false;

        // Any pending action-bar show is cancelled, and the system bars are hidden 300 ms later.
        handler.removeCallbacks(hideActionBarRunnable);
        handler.postDelayed(hideSystemUiRunnable, 300);
    }

    public final boolean hideQualitySelector() {
        if (qualitySelectorFrame.getVisibility() == View.VISIBLE) {
            double radius = Math.sqrt(Math.pow(qualitySelectorFrame.getHeight(), 2.0) + Math.pow(qualitySelectorFrame.getWidth(), 2.0));
            // The reveal runs in reverse, shrinking from the full diagonal to zero at the top-left
            // corner.
            Animator hideAnimator = CircularRevealCompat.createCircularReveal((CircularRevealWidget) qualitySelectorFrame, 0.0f, 0.0f, (float) radius, 0.0f);
            // hidden once the closing reveal has run
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The frame stays visible during the animation and is removed only when the
                    // closing reveal ends.
                    qualitySelectorFrame.setVisibility(View.GONE);
                }
            });
            hideAnimator.start();
            // True tells onContentClick the tap was used to close the overlay.
            return true;
        }

        return false;
    }

    public final void scheduleHide(int delay) {
        // Removing first keeps at most one hide pending, so each call restarts the delay.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, delay);
    }

    public final void showDialog(String message, int actionCaption, boolean isReplay) {
        UiUtils.setText(dialogLayout, R.id.player_dialog_message, message);
        UiUtils.setText(dialogLayout, R.id.player_dialog_action_btn, getString(actionCaption));
        // Replay mode shows the replay button and hides dismiss; otherwise the opposite.
        // actionCaption is a string resource id.
        dialogLayout.findViewById(R.id.player_dialog_dismiss_btn).setVisibility(isReplay ? View.GONE : View.VISIBLE);
        dialogLayout.findViewById(R.id.player_dialog_replay_btn).setVisibility(isReplay ? View.VISIBLE : View.GONE);
        dialogLayout.setVisibility(View.VISIBLE);
    }

    public final void updateResizeMode(int videoWidth, int videoHeight, boolean autoResize) {
        if (autoResize) {
            // Ratios under 1.5 zoom and wider ones fit: 1280x720 is 1.78 and fits, 720x720 is 1.0
            // and zooms. Float division by a zero height gives Infinity or NaN, and both fall
            // through to fit.
            if (((float) videoWidth / videoHeight) < 1.5f) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                resizeMode = ResizeMode.VIDEO_RESIZE_MODE_ZOOM;
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                resizeMode = ResizeMode.VIDEO_RESIZE_MODE_FIT;
            }
        } else {
            cancelToast();
            int resourceId;
            if (resizeMode == ResizeMode.VIDEO_RESIZE_MODE_FIT) {
                resourceId = R.string.player_resize_mode_fit;
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            } else {
                resourceId = R.string.player_resize_mode_zoom;
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            }
            // The toast shows the name of the mode just applied.
            toast = showToast(this, R.layout.toast_large, R.id.toast_text, getText(resourceId), Toast.LENGTH_SHORT, ToastType.TOAST_NONE, 5);
        }
    }

    public void animatePlayPause(boolean isPlaying) {
        PlayPauseDrawable drawable = playPauseView.drawable;
        // Nothing happens if the drawable already shows the wanted state, so repeated calls with
        // the same value start no animation.
        if (drawable.isPlay != isPlaying) {
            if (playPauseView.animatorSet != null)
                playPauseView.animatorSet.cancel();
            playPauseView.animatorSet = new AnimatorSet();

            // A single target value animates from the current color to the pause color when the
            // drawable shows play, otherwise to the play color.
            ObjectAnimator colorAnimator = ObjectAnimator.ofInt(playPauseView, PlayPauseView.COLOR, drawable.isPlay ? playPauseView.pauseColor : playPauseView.playColor);
            colorAnimator.setEvaluator(new ArgbEvaluator());

            // Progress runs 1 to 0 from the play state and 0 to 1 otherwise, and the listener
            // attached to it receives that animator's events.
            Animator progressAnimator = ObjectAnimator.ofFloat(drawable, PlayPauseDrawable.PROGRESS, drawable.isPlay ? 1.0f : 0.0f, drawable.isPlay ? 0.0f : 1.0f);
            progressAnimator.addListener(new PlayPauseAnimatorListener(drawable));

            playPauseView.animatorSet.setInterpolator(new DecelerateInterpolator());
            // Color and shape change together over 200 ms with a decelerating curve.
            playPauseView.animatorSet.setDuration(200);
            playPauseView.animatorSet.playTogether(colorAnimator, progressAnimator);
            playPauseView.animatorSet.start();
        }
    }

    //region API Callback
    @Override
    public void onResponse(int requestCode, JSONObject response) {
    }

    @Override
    public boolean onRequestFinished(int requestCode, boolean value) {
        return false;
    }
    //endregion

    //region Preview listener
    @Override
    public void onPreview(PreviewView previewView, int progress, boolean fromUser) {
    }
    //endregion

    //region Player Listener
    @Override
    public boolean onAdErrorHandled(int windowIndex) {
        return false;
    }
    //endregion


    //region AdEvent Listener
    @Override
    public void onAdEvent(AdEvent event) {
        // Pause-requested, started and resumed events record that an ad ran and show the title
        // bar. Content-resume hides it, and other event types are ignored.
        switch (event.getType()) {
            case CONTENT_PAUSE_REQUESTED:
            case STARTED:
            case RESUMED:
                adStarted = true;
                titleLayout.setVisibility(View.VISIBLE);
                break;

            case CONTENT_RESUME_REQUESTED:
                titleLayout.setVisibility(View.GONE);
                break;
        }
    }
    //endregion
}
