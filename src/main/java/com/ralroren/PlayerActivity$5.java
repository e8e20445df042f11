package com.ralroren;

final class PlayerActivity$5 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$5(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        // While not finishing, only asks the activity to check for exit. Once finishing, it
        // finishes and swallows any exception from finish().
        if (!PlayerActivity.finishing) {
            this.activity.checkExit();
            return;
        }
        try {
            this.activity.finish();
        } catch (Exception e) {
        }
    }
}
