/*
 * Shows ProgramItem rows, each with the EPG program's title and formatted duration, in a list that
 * can switch between two sets of selectors and colours. The hosting GenericListView calls
 * setHighlighted through HighlightListener; a change triggers a full rebind, and each row's holder
 * remembers which set it last applied, so resources are reloaded only when that differs. Rows
 * marked nowPlaying get a now-playing state on the row and on both text views plus a playing icon,
 * while other rows have it cleared, because a recycled view may still carry it from an earlier
 * program.
 */
package com.ralroren.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.totalltvcode.box.R;
import com.ralroren.util.ViewHelper;
import com.ralroren.ui.components.GenericListView;
import com.ralroren.ui.components.ProgramLinearLayout;
import com.ralroren.ui.components.ProgramTextView;

import java.util.List;

/**
 * Custom Adapter to display EPG programs in a ListView
 */
public final class ProgramListAdapter extends ArrayAdapter implements GenericListView.HighlightListener {

    private Context context;
    /**
     * Public so callers can edit the list; getCount and getItemAt read this field directly, so
     * edits appear after notifyDataSetChanged.
     */
    public List<ProgramItem> items;
    private boolean highlighted = false;



    public ProgramListAdapter(List<ProgramItem> data,Context context) {

        super(context, R.layout.programme_item,data);
        this.items = data;
        this.context = context;
    }

    /**
     * Routes ArrayAdapter lookups through getItemAt, so a position past the end yields null
     * instead of throwing.
     */
    @Override
    public Object getItem(final int index){
        return getItemAt(index);
    }

    @Override
    public final void setHighlighted(final boolean highlight) {
        if (highlighted != highlight) {
            highlighted = highlight;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        // Counts items, the same list getItemAt reads, rather than the superclass's copy of the
        // data.
        return items.size();
    }

    private ProgramItem getItemAt(final int index) {
        // Returns null for an empty list or an index past the end: with size 3, index 2 gives the
        // last item and index 3 gives null. A negative index still reaches items.get and throws.
        return items.size() != 0 && items.size()-1 >= index ? items.get(index) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProgramItem dataModel = getItemAt(position);
        if (null == dataModel) {
            // With no item, the recycled view is returned unchanged, which is null when none was
            // passed in.
            return convertView;
        }
        ProgramViewHolder viewHolder;

        if(convertView == null) {
            viewHolder = new ProgramViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.programme_item, parent, false);
            viewHolder.titleView = (ProgramTextView)
                            convertView.findViewById(R.id.program_title);
            viewHolder.durationView = (ProgramTextView)
                            convertView.findViewById(R.id.program_duration);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProgramViewHolder) convertView.getTag();
        }
        // Both branches require the row to be a ProgramLinearLayout; with any other root view,
        // both setting and clearing the now-playing state are skipped.
        if (dataModel.nowPlaying && convertView instanceof ProgramLinearLayout) {
            ((ProgramLinearLayout) convertView).setNowPlaying(true);
            viewHolder.titleView.setNowPlaying(true);
            viewHolder.durationView.setNowPlaying(true);
            ViewHelper.setIcon(getContext(), R.drawable.ic_playing_now, viewHolder.titleView);
        } else if (convertView instanceof ProgramLinearLayout) {
            ((ProgramLinearLayout) convertView).setNowPlaying(false);
            viewHolder.titleView.setNowPlaying(false);
            // Removes the icon set in the playing branch, so a recycled row does not keep it for a
            // program that is not playing.
            viewHolder.titleView.setCompoundDrawables(null, null, null, null);
            viewHolder.durationView.setNowPlaying(false);
        }

        // highlightApplied starts false, like highlighted, so a new row keeps its layout's own
        // background and colours until the first switch to highlighted.
        if (viewHolder.highlightApplied != highlighted) {
            viewHolder.highlightApplied = highlighted;
            if (highlighted) {

                convertView.setBackground(getContext().getResources().getDrawable(R.drawable.program_item_selector_touch));
                viewHolder.durationView.setTextColor(getContext().getResources().getColorStateList(R.color.test2_touch));
                viewHolder.titleView.setTextColor(getContext().getResources().getColorStateList(R.color.test_touch));
            } else {
                convertView.setBackground(getContext().getResources().getDrawable(R.drawable.program_item_selector));
                viewHolder.titleView.setTextColor(getContext().getResources().getColorStateList(R.color.test));
                viewHolder.durationView.setTextColor(getContext().getResources().getColorStateList(R.color.test2));
            }
        }

        // getProgram throws unless type is 0, so every item shown here must keep its default type.
        viewHolder.titleView.setText(dataModel.getProgram().getTitle());
        viewHolder.durationView.setText(ViewHelper.formatDuration(dataModel.getProgram()));
        return convertView;
    }

    private static final class ProgramViewHolder {
        ProgramTextView titleView;
        ProgramTextView durationView;
        boolean highlightApplied = false;
    }

}
