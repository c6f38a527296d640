// Stand-in for com.roughike:bottom-bar's BottomBar (not served): its tabs are its child views in the
// layout. Like the real one, setting the select listener selects the first tab at once.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;
    private int selectedId = NO_ID;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setAlpha(.6f);
            tab.setOnClickListener(v -> selectTabWithId(v.getId()));
        }
    }

    public void selectTabWithId(int id) {
        if (id == selectedId) {
            if (reselectListener != null) {
                reselectListener.onTabReSelected(id);
            }
            return;
        }
        if (selectedId != NO_ID) {
            mark(selectedId, false);
        }
        selectedId = id;
        mark(id, true);
        if (selectListener != null) {
            selectListener.onTabSelected(id);
        }
    }

    private void mark(int id, boolean selected) {
        View tab = findViewById(id);
        tab.setSelected(selected);
        tab.setAlpha(selected ? 1f : .6f);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
        selectTabWithId(getChildAt(0).getId());
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }

    public void setTabTitleTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(typeface);
        }
    }
}
