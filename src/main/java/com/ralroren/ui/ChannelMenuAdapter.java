/*
 * Binds ChannelMenuItem objects to rows inflated from channel_menu_item, each row being a single
 * TextView that shows the item's title with an icon placed by ViewHelper.setIcon. getView reuses
 * recycled rows through a ChannelViewHolder stored as the view's tag, so the label lookup runs
 * only when a row is first inflated. Every bind also overwrites selectedPosition with the position
 * just drawn.
 */
package com.ralroren.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.totalltvcode.box.R;
import com.ralroren.util.ViewHelper;

import java.util.List;

/**
 *  Custom  Adapter for channel menu items
 */

public final class ChannelMenuAdapter extends ArrayAdapter<ChannelMenuItem> {

    Context mContext;
    private int selectedPosition = -1;
    private List<ChannelMenuItem> items;


    public ChannelMenuAdapter(List<ChannelMenuItem> data, Context context) {

        // The layout id given to the superclass is used only by ArrayAdapter's own getView, which
        // this class overrides; getItem reads from the same list that is stored in items.
        super(context, R.layout.channel_menu_item, data);
        this.items = data;
        this.mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChannelMenuItem dataModel = getItem(position);
        // A null entry at a valid position throws instead of drawing a blank row, so the list must
        // not hold nulls.
        if (null == dataModel) {
            throw new IllegalStateException("Unable to get object from item position");
        }
        ChannelViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ChannelViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.channel_menu_item, parent, false);
            viewHolder.label = (TextView)
                    convertView.findViewById(R.id.channel_menu_list_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChannelViewHolder) convertView.getTag();
        }
        viewHolder.label.setText(dataModel.title);

        // set the channel icon
        ViewHelper.setIcon(getContext(), dataModel.iconRes, viewHolder.label);

        // remember the last bound position
        selectedPosition = position;

        return convertView;

    }

    private static final class ChannelViewHolder {

        TextView label;
    }

}
