/*
 * An immutable bundle of the stream URLs, flags and start position that PlayerManager.startNew
 * reads.
 */
package app.base.core.player;

/** What PlayerManager plays and how it starts. */
public class PlayerConfig {
    public final String streamLink, streamImage, streamSubtitle, streamPreviewSprite;
    public final boolean showAds, hasProduct, autoPlay;
    /**
     * Passed to seekTo only when the manager's resumePosition is not above zero.
     */
    public final long startPosition;

    public PlayerConfig(String streamLink, String streamImage, String streamSubtitle, String streamPreviewSprite,
                        boolean showAds, boolean hasProduct, boolean autoPlay, long startPosition) {
        this.streamLink = streamLink;
        this.streamImage = streamImage;
        this.streamSubtitle = streamSubtitle;
        this.streamPreviewSprite = streamPreviewSprite;
        this.showAds = showAds;
        this.hasProduct = hasProduct;
        this.autoPlay = autoPlay;
        this.startPosition = startPosition;
    }
}
