package com.google.android.exoplayer2.trackselection;

// Stands in for ExoPlayer's DefaultTrackSelector (not served): the stream's qualities (video heights)
// once the player stand-in knows them, and the one chosen (null = automatic).
public class DefaultTrackSelector {
    private int[] qualities;
    private Integer override;

    public int[] getCurrentMappedTrackInfo() {
        return qualities;
    }

    public void setQualities(int[] heights) {
        qualities = heights;
    }

    public Integer getSelectionOverride(int rendererIndex) {
        return override;
    }

    public void setSelectionOverride(int rendererIndex, Integer height) {
        override = height;
    }
}
