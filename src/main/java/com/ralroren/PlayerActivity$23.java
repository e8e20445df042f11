package com.ralroren;

import com.ralroren.ui.ChannelListView;

final class PlayerActivity$23 implements ChannelListView.FocusCondition {
    final PlayerActivity activity;

    PlayerActivity$23(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final boolean canFocus() {
        // Same condition as PlayerActivity$12.handleFocus, so focus is offered only when it can be
        // handed to focusView.
        return (this.activity.ready && this.activity.focusView != null) ? true : false;
    }
}
