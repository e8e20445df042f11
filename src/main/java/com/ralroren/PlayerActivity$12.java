package com.ralroren;

import com.ralroren.ui.ChannelListView;

final class PlayerActivity$12 implements ChannelListView.FocusHandler {
    final PlayerActivity activity;

    PlayerActivity$12(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Hands focus to focusView only once the activity is ready; the return value tells the list
     * whether focus moved.
     */
    @Override
    public final boolean handleFocus() {
        boolean focused = false;
        if (this.activity.ready && this.activity.focusView != null) {
            this.activity.focusView.requestFocus();
            focused = true;
        }
        return focused;
    }
}
