package com.github.rubensousa.previewseekbar;

// Stands in for PreviewSeekBar's PreviewView (not served). Its OnPreviewChangeListener hears when a
// drag starts, when the position moves and when the drag ends.
public interface PreviewView {
    interface OnPreviewChangeListener {
        void onStopPreview(PreviewView previewView, int progress);

        void onStartPreview(PreviewView previewView, int progress);

        void onPreview(PreviewView previewView, int progress, boolean fromUser);
    }
}
