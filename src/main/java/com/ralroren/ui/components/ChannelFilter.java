/*
 * Filters a fixed channel list by a query for SearchResultsAdapter: performFiltering computes the
 * matches through SearchDialogFragment.filterChannels, and publishResults hands that list to the
 * adapter's updateItems.
 */
package com.ralroren.ui.components;

import android.widget.Filter;

import com.ralroren.data.Channel;
import com.ralroren.ui.SearchDialogFragment;
import com.ralroren.ui.SearchResultsAdapter;

import java.util.List;

/**
 * Keeps the channels whose names contain the query (SearchDialogFragment.filterChannels) and hands
 * them to the adapter.
 */
public final class ChannelFilter extends Filter {
    private final SearchResultsAdapter adapter;
    private final List<Channel> channels;

    public ChannelFilter(SearchResultsAdapter adapter, List<Channel> channels) {
        this.adapter = adapter;
        this.channels = channels;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Android runs this on a worker thread; a null query is passed on as an empty string.
        List<Channel> matches = SearchDialogFragment.filterChannels(channels, constraint == null ? "" : constraint.toString());
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread, so the adapter is updated there.
        adapter.updateItems((List<Channel>) results.values);
    }
}
