/*
 * A seek bar that listens to its own changes and passes on only those the user makes, so progress
 * set from code does not come back through the ProgressListener.
 */
package com.ralroren.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The playback position bar; only moves made by the user reach the ProgressListener.
 */
public final class ProgressBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private ProgressListener listener;

    public interface ProgressListener {
        void onProgress(int position);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any later setOnSeekBarChangeListener call replaces this one and cuts off the
        // ProgressListener.
        setOnSeekBarChangeListener(this);
    }

    public final void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is false for setProgress calls made in code.
        if (fromUser && listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
