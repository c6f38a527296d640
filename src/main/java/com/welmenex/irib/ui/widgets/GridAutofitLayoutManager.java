/*
 * Picks the grid's column count at each layout from the available width and a fixed column width
 * converted from dips to pixels.
 */
package com.welmenex.irib.ui.widgets;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A grid with as many columns of the given width (in dips) as fit. */
public class GridAutofitLayoutManager extends GridLayoutManager {

    public int columnWidth;

    public GridAutofitLayoutManager(Context context, int columnWidthDips) {
        super(context, 1);
        columnWidth = (int) (columnWidthDips * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            // For example, 120 dips at density 2 gives 240 pixels; an inner width of 1000 gives 4
            // columns, and a width under 240 still gives 1.
            setSpanCount(Math.max(1, width / columnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
