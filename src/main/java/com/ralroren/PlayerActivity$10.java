package com.ralroren;

import android.view.View;

final class PlayerActivity$10 implements View.OnLongClickListener {
    final PlayerActivity activity;

    PlayerActivity$10(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Returning false leaves the long press unconsumed, so the view's default long-press handling
     * still applies.
     */
    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}
