/*
 * Inflates the search layout and looks up its input field and results list once, so callers reach
 * those views through fields.
 */
package com.ralroren.databinding;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.totalltvcode.box.R;

/**
 * Views of R.layout.fragment_search, bound by hand.
 */
public final class FragmentSearchBinding {
    public final View root;
    public final EditText searchInput;
    public final RecyclerView resultsList;

    private FragmentSearchBinding(View root) {
        this.root = root;
        this.searchInput = (EditText) root.findViewById(R.id.search_input);
        this.resultsList = (RecyclerView) root.findViewById(R.id.results_list);
    }

    public static FragmentSearchBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false: parent only supplies layout parameters, and the caller must add
        // root to a view tree itself.
        return new FragmentSearchBinding(inflater.inflate(R.layout.fragment_search, parent, false));
    }
}
