package com.ralroren.ui;

import java.util.List;

/**
 * Channel Provider interface. Provides channel menu items.
 */

public interface ChannelProvider {

    /**
     * Returns the menu items under parent at the given depth.
     */
    List<ChannelMenuItem> queryChannels(int depth, ChannelMenuItem parent);
}
