/*
 * Binds MenuItem entries to grid cells inflated from fullscreen_menu_item, each showing the item's
 * title and the drawable named by its iconRes. Cells are reused through a MenuItemViewHolder kept
 * as the view's tag, so findViewById runs only when a cell is first inflated.
 * FullscreenMenuDialogFragment creates this adapter over its fixed list of four actions.
 */
package com.ralroren.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.totalltvcode.box.R;

import java.util.List;

/**
 * Adapter for the Full Screen Menu.
 */

public final class FullscreenMenuAdapter extends ArrayAdapter<MenuItem> {
    Context context;
    private int selectedPosition = -1;
    private List<MenuItem> items;


    public FullscreenMenuAdapter(List<MenuItem> data, Context context) {

        super(context, R.layout.fullscreen_menu_item, data);
        this.items = data;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuItem dataModel = getItem(position);

        // A null entry throws rather than returning an empty cell, so a list that holds nulls
        // fails as soon as that position is bound.
        if (null == dataModel) {
            throw new IllegalStateException("Unable to get object from item position");
        }

        MenuItemViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new MenuItemViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.fullscreen_menu_item, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.menu_item_title);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.menu_item_icon);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (MenuItemViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(dataModel.title);
        // The drawable is resolved through the constructor's context on every bind, so iconRes
        // must name an existing drawable resource or Resources.NotFoundException is thrown.
        Drawable drawable = context.getResources().getDrawable(dataModel.iconRes);
        viewHolder.icon.setImageDrawable(drawable);

        // remember the last bound position
        selectedPosition = position;


        return convertView;

    }

    public static final class MenuItemViewHolder {

        ImageView icon;
        TextView title;
    }

}
