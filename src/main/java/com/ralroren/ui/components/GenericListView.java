/*
 * Tells a highlight listener the touch mode when it registers and on each change, and routes long
 * presses of D-pad left to a listener. That path needs four things at once: the feature enabled, a
 * long-press event, a registered left listener, and KEYCODE_DPAD_LEFT listed in dpadKeyCodes.
 */
package com.ralroren.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

/**
 * A ListView that reports touch-mode changes to a HighlightListener and long presses of the D-pad
 * keys in dpadKeyCodes to their listeners.
 */
public class GenericListView extends ListView {
    /**
     * Empty by default, so no long press is routed until KEYCODE_DPAD_LEFT is added, for example
     * with new int[]{KeyEvent.KEYCODE_DPAD_LEFT}.
     */
    public int[] dpadKeyCodes = new int[0];
    private boolean dpadLongPressEnabled;
    private DpadLeftLongPressListener dpadLeftLongPressListener;
    private DpadRightLongPressListener dpadRightLongPressListener;
    private HighlightListener highlightListener;

    public interface HighlightListener {
        void setHighlighted(boolean highlight);
    }

    public interface DpadLeftLongPressListener {
        boolean onDpadLeftLongPress();
    }

    public interface DpadRightLongPressListener {
    }

    public GenericListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setEnableDpadLongPressListeners(boolean enabled) {
        this.dpadLongPressEnabled = enabled;
    }

    public final void setOnDpadLeftLongPressListener(DpadLeftLongPressListener listener) {
        this.dpadLeftLongPressListener = listener;
    }

    public final void setOnDpadRightLongPressListener(DpadRightLongPressListener listener) {
        this.dpadRightLongPressListener = listener;
    }

    /**
     * The listener learns the current touch mode at once and again on every change.
     */
    public final void setTouchModeStateChangeListener(HighlightListener listener) {
        this.highlightListener = listener;
        if (listener != null) {
            listener.setHighlighted(isInTouchMode());
        }
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        super.onTouchModeChanged(isInTouchMode);
        if (highlightListener != null) {
            highlightListener.setHighlighted(isInTouchMode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // isLongPress tests the event's FLAG_LONG_PRESS flag.
        if (dpadLongPressEnabled && event.isLongPress() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                && dpadLeftLongPressListener != null) {
            for (int code : dpadKeyCodes) {
                if (code == keyCode) {
                    // The listener's answer is returned directly: false reports the key as not
                    // consumed and also skips ListView's own handling.
                    return dpadLeftLongPressListener.onDpadLeftLongPress();
                }
            }
        }
        // Any other key, or a left press that misses a condition, goes to ListView.
        return super.onKeyDown(keyCode, event);
    }
}
