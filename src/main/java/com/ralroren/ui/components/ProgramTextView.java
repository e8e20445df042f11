package com.ralroren.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of a guide row; the now-playing row is bold and activated.
 */
public final class ProgramTextView extends TextView {
    public ProgramTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setNowPlaying(boolean nowPlaying) {
        setActivated(nowPlaying);
        // A null typeface keeps the default family and sets only the style.
        setTypeface(null, nowPlaying ? Typeface.BOLD : Typeface.NORMAL);
    }
}
