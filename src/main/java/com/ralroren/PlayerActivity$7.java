package com.ralroren;

import com.ralroren.ui.ProgressBar;

final class PlayerActivity$7 implements ProgressBar.ProgressListener {
    final PlayerActivity activity;

    PlayerActivity$7(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Passes the progress bar position straight to PlayerActivity.seek without scaling.
     */
    @Override
    public final void onProgress(int i) {
        PlayerActivity.seek(this.activity, i);
    }
}
