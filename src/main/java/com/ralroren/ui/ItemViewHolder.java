package com.ralroren.ui;

import android.support.v7.widget.RecyclerView;

import com.ralroren.databinding.ItemBinding;

/**
 * ViewHolder pattern for SearchResults Recycler Adapter {@link SearchResultsAdapter }
 */

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    final ItemBinding binding;

    /**
     * The binding's root becomes this holder's item view.
     */
    public ItemViewHolder(ItemBinding binding) {

        super(binding.root);
        this.binding = binding;

    }
}
