/*
 * Binds one search result row: setChannel shows the channel's name, and a click on the row turns
 * that channel into its index in the All Channels group for the SearchResultListener.
 */
package com.ralroren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralroren.data.AppConfig;
import com.ralroren.data.Channel;
import com.ralroren.ui.components.SearchResultListener;
import com.totalltvcode.box.R;

/**
 * A search result row (R.layout.item), bound by hand. A click reports the channel's position in
 * "All Channels".
 */
public final class ItemBinding implements View.OnClickListener {
    public final View root;
    private final TextView name;
    private SearchResultListener listener;
    private Channel channel;

    private ItemBinding(View root) {
        this.root = root;
        this.name = (TextView) root.findViewById(R.id.item_name);
        root.setOnClickListener(this);
    }

    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new ItemBinding(inflater.inflate(R.layout.item, parent, false));
    }

    public final void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    public final void setChannel(Channel channel) {
        this.channel = channel;
        name.setText(channel.getName());
    }

    @Override
    public void onClick(View view) {
        // A click before both setListener and setChannel have been called does nothing.
        if (listener != null && channel != null) {
            // indexOf compares with Channel's inherited equals, that is by identity, so a channel
            // object not held in All Channels gives -1.
            listener.onPositionChanged(AppConfig.instance.channelGroups.get(AppConfig.ALL_CHANNELS).indexOf(channel));
        }
    }
}
