package com.ralroren.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A guide row; the now-playing row is shown in its activated state.
 */
public final class ProgramLinearLayout extends LinearLayout {
    public ProgramLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setNowPlaying(boolean nowPlaying) {
        // The activated state lets a state-list drawable mark the row; no flag of its own is kept.
        setActivated(nowPlaying);
    }
}
