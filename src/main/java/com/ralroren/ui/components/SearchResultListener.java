package com.ralroren.ui.components;

/**
 * Told the position in "All Channels" of the search result that was picked.
 */
public interface SearchResultListener {
    /**
     * pos is -1 when the picked channel is not in All Channels.
     */
    void onPositionChanged(int pos);
}
