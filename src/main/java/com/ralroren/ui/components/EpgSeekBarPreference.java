package com.ralroren.ui.components;

import android.content.Context;
import android.support.v7.preference.SeekBarPreference;
import android.util.AttributeSet;

/**
 * The EPG time shift slider; each step is half an hour.
 */
public final class EpgSeekBarPreference extends SeekBarPreference {
    public EpgSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int toMinutes(int steps) {
        // Example: 2 steps give 60 minutes. Negative steps give negative minutes.
        return steps * 30;
    }
}
