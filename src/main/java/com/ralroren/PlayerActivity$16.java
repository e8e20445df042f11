package com.ralroren;

import com.ralroren.data.Channel;

final class PlayerActivity$16 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$16(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        // Does nothing once the activity is finishing. A pending retry replays the current index;
        // otherwise the EPG image of the adapter's current channel is refreshed, if there is one.
        if (!PlayerActivity.finishing) {
            if (activity.retryPending) {
                this.activity.playChannel(this.activity.currentIndex);
            } else {
                Channel currentChannel = this.activity.channelAdapter.currentChannel;
                if (currentChannel != null) {
                    PlayerActivity.getEpgImage(this.activity, currentChannel.getId());
                }
            }
        }
    }
}
