/*
 * Shows the channel list as one column or as a four-column grid, and remembers the last requested
 * selection so that leaving touch mode restores it. A right D-pad press is first offered to the
 * focus hooks; the key is consumed here only when both hooks are set, the condition allows it and
 * the handler reports success.
 */
package com.ralroren.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

/**
 * The channel list: one column in list mode (0), a grid in grid mode (1). DPAD_RIGHT hands focus
 * on through the FocusHandler when the FocusCondition allows it.
 */
public final class ChannelListView extends GridView {
    private int viewMode;
    private int lastSelection;
    private FocusHandler focusHandler;
    private FocusCondition focusCondition;

    public interface FocusHandler {
        boolean handleFocus();
    }

    public interface FocusCondition {
        boolean canFocus();
    }

    public ChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setFocusHandler(FocusHandler focusHandler) {
        this.focusHandler = focusHandler;
    }

    public final void setFocusCondition(FocusCondition focusCondition) {
        this.focusCondition = focusCondition;
    }

    public final int getViewMode() {
        return viewMode;
    }

    public final void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        // Mode 1 gives four columns across the full width; any other value gives one column 320 dp
        // wide, so at density 2.0 the width is 640 px. getLayoutParams must already be set when
        // this runs.
        setNumColumns(viewMode == 1 ? 4 : 1);
        getLayoutParams().width = viewMode == 1 ? LayoutParams.MATCH_PARENT
                : (int) (320 * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
        // Recorded before the call so onTouchModeChanged can select it again.
        lastSelection = position;
        super.setSelection(position);
    }

    /**
     * Leaving touch mode selects the row last asked for, not the first one.
     */
    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        super.onTouchModeChanged(isInTouchMode);
        if (!isInTouchMode) {
            setSelection(lastSelection);
        }
    }

    public final void hideList() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && focusCondition != null && focusCondition.canFocus()
                && focusHandler != null && focusHandler.handleFocus()) {
            return true;
        }
        // When a hook is missing or declines, the key gets GridView's usual handling.
        return super.onKeyDown(keyCode, event);
    }
}
