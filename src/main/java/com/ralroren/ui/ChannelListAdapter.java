/*
 * Feeds the channel list from a replaceable list of channels, numbering each row and marking the
 * channel that is playing. Lookups go through hasChannel, so a null list or an out-of-range
 * position yields null instead of throwing.
 */
package com.ralroren.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.data.Channel;
import com.totalltvcode.box.R;

import java.util.List;

/**
 * Rows of the channel list: number and name; the playing channel's row is activated.
 */
public final class ChannelListAdapter extends BaseAdapter {
    public Channel currentChannel;
    public List<Channel> channels;
    private final Context context;

    public ChannelListAdapter(Context context, List<Channel> channels) {
        this.context = context;
        this.channels = channels;
    }

    public final boolean hasChannel(int position) {
        // A null list counts as empty, so every position fails the check.
        return channels != null && position >= 0 && position < channels.size();
    }

    public final boolean isSelectable(int position) {
        return hasChannel(position);
    }

    public final Channel getChannel(int position) {
        return hasChannel(position) ? channels.get(position) : null;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text and activated state are reset below.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.channel_item, parent, false));
        Channel channel = getChannel(position);
        // Rows count from one: position 0 shows as "1. " before the name. channel is not checked
        // for null, so position must lie within the list.
        view.setText((position + 1) + ". " + channel.getName());
        // Compared by reference, so only the very object stored in currentChannel is marked.
        view.setActivated(channel == currentChannel);
        return view;
    }
}
