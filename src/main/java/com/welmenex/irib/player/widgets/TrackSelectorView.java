/*
 * Rebuilds a radio group from the track selector: one button for Auto, then one per entry of the
 * heights array, labelled like 720p. A button is checked when its height equals the renderer's
 * current selection override. Tapping a button stores its height as the new override, with null
 * meaning Auto.
 */
package com.welmenex.irib.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.welmenex.filmaa.R;

import java.util.Objects;

/** The quality picker: "Auto" and each quality of the stream; a tap selects it. */
public class TrackSelectorView extends RadioGroup {
    public DefaultTrackSelector trackSelector;
    public int rendererIndex;
    public Integer selectionOverride;

    public TrackSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateViews() {
        removeAllViews();
        selectionOverride = trackSelector.getSelectionOverride(rendererIndex);
        int[] heights = trackSelector.getCurrentMappedTrackInfo();
        // Starting at -1 adds the Auto button first, and Objects.equals lets a null override check
        // Auto.
        for (int i = -1; i < heights.length; i++) {
            Integer height = i < 0 ? null : heights[i];
            RadioButton button = new RadioButton(getContext());
            button.setText(height == null ? getContext().getString(R.string.player_quality_auto) : height + "p");
            button.setChecked(Objects.equals(height, selectionOverride));
            button.setOnClickListener(v -> {
                selectionOverride = height;
                trackSelector.setSelectionOverride(rendererIndex, height);
            });
            addView(button);
        }
    }
}
