package com.ralroren;

import android.view.View;

final class PlayerActivity$9 implements View.OnLongClickListener {
    final PlayerActivity activity;

    PlayerActivity$9(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Returning false leaves the long press unconsumed for default handling.
     */
    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}
