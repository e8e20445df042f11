package com.ralroren;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.ralroren.data.Channel;
import com.ralroren.ui.ChannelMenuItem;
import com.ralroren.ui.ChannelOptionsDialog;

final class PlayerActivity$27 implements AdapterView.OnItemLongClickListener {
    final PlayerActivity activity;

    PlayerActivity$27(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Opens the options dialog for a channel row. An existing fragment tagged "dialog" is
        // removed first so only one options dialog exists under that tag.
        if (this.activity.channelAdapter.getChannel(i) != null) {
            PlayerActivity playerActivity = this.activity;
            Channel channel = playerActivity.channelAdapter.getChannel(i);
            if (channel != null) {
                FragmentTransaction beginTransaction = playerActivity.getFragmentManager().beginTransaction();
                Fragment findFragmentByTag = playerActivity.getFragmentManager().findFragmentByTag("dialog");
                if (findFragmentByTag != null) {
                    beginTransaction.remove(findFragmentByTag);
                }
                beginTransaction.disallowAddToBackStack();
                // The menu items depend on the list's current view mode, so the same channel can
                // offer different options per mode.
                playerActivity.optionsDialog = ChannelOptionsDialog.create(i, channel, ChannelMenuItem.create(channel, playerActivity.channelList.getViewMode()));
                playerActivity.optionsDialog.show(beginTransaction, "dialog");
                playerActivity.updateOverlay();
            }
        }
        // Always consumes the long press, even on rows without a channel, so AdapterView does not
        // follow it with a click.
        return true;
    }
}
