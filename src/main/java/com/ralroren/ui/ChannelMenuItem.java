/*
 * Describes one entry of the channel options dialog and builds the entry list for a channel.
 * create always returns four entries in a fixed order: a favourites toggle, the TV guide, a group
 * toggle and a view-mode toggle, each toggle chosen from AppConfig's state or the given view mode.
 */
package com.ralroren.ui;

import com.ralroren.data.AppConfig;
import com.ralroren.data.Channel;
import com.totalltvcode.box.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the channel options dialog.
 */
public final class ChannelMenuItem {
    public static final int ADD_FAVORITE = 0;
    public static final int REMOVE_FAVORITE = 1;
    public static final int TV_GUIDE = 2;
    public static final int SHOW_FAVORITES = 3;
    public static final int SHOW_ALL = 4;
    public static final int GRID_VIEW = 5;
    public static final int LIST_VIEW = 6;
    /**
     * One of the constants above; the dialog passes it back to the activity when the entry is
     * clicked.
     */
    public final int id;
    final String title;
    final int iconRes;

    ChannelMenuItem(int id, String title, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }

    /**
     * The favourite item depends on the channel, the group item on the group shown and the view
     * item on viewMode (0 list, 1 grid): each offers the one not in effect now.
     */
    public static List<ChannelMenuItem> create(Channel channel, int viewMode) {
        List<ChannelMenuItem> items = new ArrayList<>();
        // contains relies on Channel's inherited equals, so the same channel object must be in the
        // favourites group to count.
        if (AppConfig.instance.channelGroups.get(AppConfig.FAVORITES).contains(channel)) {
            items.add(new ChannelMenuItem(REMOVE_FAVORITE, "Remove from favourites", R.drawable.ic_favorite_remove));
        } else {
            items.add(new ChannelMenuItem(ADD_FAVORITE, "Add to favourites", R.drawable.ic_favorite));
        }
        items.add(new ChannelMenuItem(TV_GUIDE, "TV guide", R.drawable.ic_live_tv));
        // Called on the constant, so a null currentGroup offers Show favourites.
        if (AppConfig.FAVORITES.equals(AppConfig.instance.currentGroup)) {
            items.add(new ChannelMenuItem(SHOW_ALL, "Show all channels", R.drawable.ic_show_all));
        } else {
            items.add(new ChannelMenuItem(SHOW_FAVORITES, "Show favourites", R.drawable.ic_favorite));
        }
        if (viewMode == 1) {
            items.add(new ChannelMenuItem(LIST_VIEW, "List view", R.drawable.ic_list_view));
        } else {
            items.add(new ChannelMenuItem(GRID_VIEW, "Grid view", R.drawable.ic_grid_view));
        }
        return items;
    }
}
