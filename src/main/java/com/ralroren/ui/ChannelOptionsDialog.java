/*
 * Shows a titled list of a channel's menu items and forwards the clicked item's id, together with
 * the channel, to the hosting PlayerActivity.
 */
package com.ralroren.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralroren.PlayerActivity;
import com.ralroren.data.Channel;

import java.util.List;

/**
 * Options of one channel, opened by a long press on its row. A click does the item and closes.
 */
public final class ChannelOptionsDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    private Channel channel;
    private List<ChannelMenuItem> items;

    /**
     * channel and items are kept in fields and must be set here before the dialog's view is
     * created.
     */
    public static ChannelOptionsDialog create(int position, Channel channel, List<ChannelMenuItem> items) {
        ChannelOptionsDialog dialog = new ChannelOptionsDialog();
        dialog.channel = channel;
        dialog.items = items;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(channel.getName());
        ListView list = new ListView(getActivity());
        // Rows follow items in order, so list index i maps to items.get(i) in onItemClick.
        list.setAdapter(new ChannelMenuAdapter(items, getActivity()));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        ((PlayerActivity) getActivity()).onChannelOption(items.get(i).id, channel);
        // The host must be a PlayerActivity for the cast above; the dialog closes only after the
        // option has been handled.
        dismiss();
    }
}
