package com.ralroren;

final class PlayerActivity$6 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$6(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        // Retries the current channel after an error, unless the activity is already finishing.
        if (!PlayerActivity.finishing) {
            this.activity.playChannel(this.activity.currentIndex);
            new StringBuilder("Error reloading form previous error time ").append(this.activity.lastErrorTime);
        }
    }
}
