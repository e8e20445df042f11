/*
 * Backs the search results RecyclerView with two lists: allItems, the full source given to the
 * ChannelFilter, and filteredItems, the rows actually shown. New results arrive through
 * updateItems, which replaces filteredItems and redraws every row. Each row is an ItemBinding that
 * receives the listener when it is created and the Channel when it is bound.
 */
package com.ralroren.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralroren.databinding.ItemBinding;
import com.ralroren.data.Channel;
import com.ralroren.ui.components.ChannelFilter;
import com.ralroren.ui.components.SearchResultListener;

import java.util.Comparator;
import java.util.List;

/**
 * Channel Search Result adapter list. Uses a Filter to filter the search results.
 */

public final class SearchResultsAdapter extends RecyclerView.Adapter
        implements Filterable, SearchResultListener {

    SearchResultListener listener;
    List<Channel> allItems;
    List<Channel> filteredItems;

    private final LayoutInflater inflater;
    private final Comparator<Channel> comparator;
    private ChannelFilter filter;

    /**
     * Required by SearchResultListener; this adapter does nothing when a position changes.
     */
    @Override public final void onPositionChanged(final int pos) {

    }

    public SearchResultsAdapter(final Context context, final Comparator<Channel> comparator) {
        this.inflater = LayoutInflater.from(context);
        this.comparator = comparator;
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final ItemBinding binding = ItemBinding.inflate(inflater, parent);
        // The listener is read only when a holder is created, so it must be assigned before the
        // list first lays out rows.
        if (listener != null) {
            binding.setListener(listener);
        }
        return new ItemViewHolder(binding);
    }

    @Override public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder h = (ItemViewHolder) holder;
        // filteredItems must be non-null once rows exist, as getItemCount and this lookup read it
        // without a null check.
        final Channel channel = filteredItems.get(position);
        h.binding.setChannel(channel);
    }

    @Override public final int getItemCount() {
        return filteredItems.size();
    }

    @Override public final long getItemId(int position) {
        final Object item = (filteredItems != null && filteredItems.size() > position) ? filteredItems.get(position) : null;
        // A channel's hashCode serves as its id; a position outside filteredItems falls back to
        // the position itself, so position 7 on a five-item list returns 7.
        return item != null ? item.hashCode() : position;
    }

    @Override public final Filter getFilter() {


        if (filteredItems == null) {
            throw new IllegalStateException("setSearchableList must be set and cannot be null");
        }
        if (filter == null) {
            // Created once and then reused, and given the allItems list current at that moment.
            filter = new ChannelFilter(this, allItems);
        }
        return filter;
    }

    public final void updateItems(List<Channel> filtered) {

        // No diff is computed; notifyDataSetChanged rebinds all rows, and stable ids let
        // RecyclerView match the ones that remain.
        filteredItems = filtered;
        notifyDataSetChanged();
    }
}
