package com.github.rubensousa.previewseekbar;

// Stands in for PreviewSeekBar's PreviewLoader (not served).
public interface PreviewLoader {
    void loadPreview(long currentPosition, long max);
}
