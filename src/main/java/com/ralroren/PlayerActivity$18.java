package com.ralroren;

import android.view.View;

final class PlayerActivity$18 implements View.OnSystemUiVisibilityChangeListener {
    final PlayerActivity activity;

    PlayerActivity$18(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int i) {
        // The new flags are stored before updateUiVisibility so that method reads the current
        // value.
        this.activity.systemUiVisibility = i;
        this.activity.updateUiVisibility();
    }
}
