/*
 * Drives the channel options dialog of a started PlayerActivity: it opens the dialog by firing the
 * list's long-click listener and reads or clicks its rows by title. It checks that favourites, the
 * shown group and the view mode change, and that a fresh start restores them.
 */
package com.ralroren;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.ui.ChannelOptionsDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelOptionsTest {
    @Before
    public void setUp() {
        Players.reset();
    }

    private static ListView open(PlayerActivity activity, int row) {
        // The long-click listener must report the press as handled.
        assertTrue(activity.channelList.getOnItemLongClickListener().onItemLongClick(activity.channelList, null, row, row));
        Players.idle();
        // The dialog is looked up under the tag "dialog" and must be the activity's optionsDialog.
        ChannelOptionsDialog dialog = (ChannelOptionsDialog) activity.getFragmentManager().findFragmentByTag("dialog");
        assertSame(activity.optionsDialog, dialog);
        return (ListView) dialog.getView();
    }

    private static List<String> items(PlayerActivity activity, int row) {
        ListView list = open(activity, row);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's text comes from the adapter's getView with no recycled view.
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        activity.optionsDialog.dismiss();
        Players.idle();
        return titles;
    }

    private static void choose(PlayerActivity activity, int row, String title) {
        ListView list = open(activity, row);
        for (int i = 0; i < list.getCount(); i++) {
            if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().equals(title)) {
                list.performItemClick(null, i, i);
                Players.idle();
                // Clicking an item must also dismiss the dialog.
                assertFalse(activity.optionsDialog.isAdded());
                return;
            }
        }
        // Reached only when no row carries the title.
        fail(title);
    }

    @Test
    public void optionsChangeFavouritesGroupAndViewAndSurviveARestart() {
        PlayerActivity activity = Players.start();
        open(activity, 1);
        // Row 2 is not a favourite, all channels are shown and the view is a list, so each toggle
        // offers its other state.
        assertEquals("[Add to favourites, TV guide, Show favourites, Grid view]", items(activity, 2).toString());
        choose(activity, 2, "Add to favourites");
        choose(activity, 4, "Add to favourites");
        choose(activity, 4, "Show favourites");
        // Only the two channels added from rows 2 and 4 remain.
        assertEquals(2, activity.channelList.getCount());
        assertEquals("[Remove from favourites, TV guide, Show all channels, Grid view]", items(activity, 0).toString());
        choose(activity, 0, "Grid view");
        assertEquals(1, activity.channelList.getViewMode());
        assertEquals("[Remove from favourites, TV guide, Show all channels, List view]", items(activity, 1).toString());

        // A second start must restore the favourites group, its channels and grid mode.
        activity = Players.start();
        assertEquals(2, activity.channelList.getCount());
        assertEquals("Movie Classics", activity.channelAdapter.getChannel(1).getName());
        assertEquals(1, activity.channelList.getViewMode());
        choose(activity, 1, "Remove from favourites");
        assertEquals(1, activity.channelList.getCount());
        choose(activity, 0, "List view");
        assertEquals(0, activity.channelList.getViewMode());
        choose(activity, 0, "Show all channels");
        // All five channels come back once the group is switched back.
        assertEquals(5, activity.channelList.getCount());
        choose(activity, 3, "TV guide");
        assertEquals("Kids Zone", activity.programsDialog.channelNameView.getText().toString());
    }
}
