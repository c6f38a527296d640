/*
 * Each startNew builds a fresh SimpleExoPlayer with the shared track selector, registers this
 * object for its events and starts loading the stream; ads are requested only when the config asks
 * for them. Player events are turned into calls on the PlayerListener, and a null listener
 * silences them all. releaseResources clears the ad handler's pending work and detaches the time
 * bar, which is reattached on the next state change.
 */
package app.base.core.player;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.welmenex.filmaa.R;
import com.welmenex.irib.player.widgets.PreviewTimeBar;

/** Builds the player for a stream and tells the screen of its play state, size, end and errors. */
public class PlayerManager implements Player.EventListener, PreviewLoader {

    /**
     * Implemented by the screen; showDialog's isReplay is true only for the ended case and false
     * for errors.
     */
    public interface PlayerListener {
        void animatePlayPause(boolean isPlaying);

        void updateResizeMode(int videoWidth, int videoHeight, boolean autoResize);

        void showDialog(String message, int actionCaption, boolean isReplay);

        boolean onAdErrorHandled(int windowIndex);
    }

    public PlayerListener listener;
    public SimpleExoPlayer player;
    /**
     * Public and set from outside; any value above zero takes precedence over the config's start
     * position.
     */
    public long resumePosition;
    public final DefaultTrackSelector trackSelector = new DefaultTrackSelector();

    private final Context context;
    private final ImageView imageView;
    private final PreviewTimeBar timeBar;
    private final AdEvent.AdEventListener adEventListener;
    private Handler ad;

    public PlayerManager(Context context, PlayerView playerView, ImageView imageView, PlayerListener listener,
                         AdEvent.AdEventListener adEventListener) {
        this.context = context;
        this.imageView = imageView;
        this.listener = listener;
        this.adEventListener = adEventListener;
        // The player view must contain a view with this id, since later calls use timeBar without
        // a null check.
        timeBar = playerView.findViewById(R.id.exo_progress);
    }

    public void startNew(PlayerConfig config) {
        Glide.with(imageView).load(config.streamImage).into(imageView);
        player = new SimpleExoPlayer(context, trackSelector);
        player.addListener(this);
        // After a pause the player goes on where it was; a new screen starts at the config's position.
        player.seekTo(0, resumePosition > 0 ? resumePosition : config.startPosition);
        player.setPlayWhenReady(config.autoPlay);
        player.prepare(config.streamLink);
        // ad stays null without ads, which is why releaseResources checks it.
        if (config.showAds)
            ad = AdEvent.request(adEventListener);
    }

    public void releaseResources() {
        if (ad != null)
            ad.removeCallbacksAndMessages(null);
        timeBar.setPlayer(null);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (listener == null)
            return;
        // Reattached on every state change, so a bar detached by releaseResources comes back if
        // events keep arriving.
        timeBar.setPlayer(player);
        // The icon shows playing only when play is requested and playback has not ended: paused
        // gives false, and ended with playWhenReady true also gives false.
        listener.animatePlayPause(playWhenReady && playbackState != Player.STATE_ENDED);
        if (playbackState == Player.STATE_ENDED)
            listener.showDialog(context.getString(R.string.player_ended), R.string.player_exit, true);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Auto-resize is always requested on size changes.
        if (listener != null)
            listener.updateResizeMode(width, height, true);
    }

    @Override
    public void onPlayerError(Exception error) {
        if (listener != null)
            listener.showDialog(context.getString(R.string.player_error), R.string.player_exit, false);
    }

    @Override
    public void loadPreview(long currentPosition, long max) {
        // Previews are off: PlayerActivity disables them on the time bar.
    }
}
