package com.ralroren;

import android.view.View;
import android.widget.AdapterView;

final class PlayerActivity$26 implements AdapterView.OnItemClickListener {
    final PlayerActivity activity;

    PlayerActivity$26(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // In touch mode a tap plays the tapped row directly, going through pendingIndex.
        if (this.activity.ready && this.activity.channelList.isInTouchMode()) {
            this.activity.pendingIndex = i;
            this.activity.playSelected();
        } else if (i == this.activity.currentIndex && this.activity.channelAdapter.isSelectable(i) && this.activity.channelList.isShown()) {
            this.activity.channelList.hideList();
        } else {
            // Any other row: reset playback, report the URL when the row holds a channel, then
            // play. View mode 1 also closes the list.
            this.activity.resetPlayback();
            if (this.activity.channelAdapter.hasChannel(i)) {
                PlayerActivity.onChannelClicked(this.activity, this.activity.channelAdapter.getChannel(i).getUrl());
            }
            this.activity.playChannel(i);
            if (this.activity.channelList.getViewMode() == 1) {
                this.activity.channelList.hideList();
            }
            this.activity.updateOverlay();
        }
    }
}
