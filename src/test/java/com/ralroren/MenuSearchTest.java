/*
 * Drives the player's full-screen menu and its search dialog under Robolectric, through key
 * events, item clicks and typed text on a real PlayerActivity. openMenu and click reopen the menu
 * for each tap and drain the main looper, so a tap's effect can be checked at once. decorListener
 * reads the decor view's private listener holder to check that a closed dialog leaves no system-UI
 * visibility listener behind. search types a query and polls until the result count changes.
 */
package com.ralroren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ui.SearchDialogFragment;
import com.totalltvcode.box.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuSearchTest {
    @Before
    public void setUp() {
        // Static state such as the guide, the parser cache and the selected index would otherwise
        // carry over from an earlier test.
        Players.reset();
    }

    private static GridView openMenu(PlayerActivity activity) {
        // Players.key already idles the looper, so the menu fragment's view exists before the grid
        // is looked up.
        Players.key(activity, KeyEvent.KEYCODE_MENU);
        return (GridView) activity.menuDialog.getView().findViewById(R.id.full_screen_menu_grid_view);
    }

    private static void click(PlayerActivity activity, int tile) {
        // The menu is reopened before every tap, so a caller needs no menu already open; no view
        // is passed, and the tile index serves as both position and id.
        openMenu(activity).performItemClick(null, tile, tile);
        Players.idle();
    }

    private static Object decorListener(PlayerActivity activity) {
        // Both names are private fields of android.view.View and its listener holder; the result
        // is null once no visibility listener is registered.
        Object info = ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mListenerInfo");
        return ReflectionHelpers.getField(info, "mOnSystemUiVisibilityChangeListener");
    }

    @Test
    public void menuTilesShowTheirDescriptionAndDoWhatTheyName() {
        PlayerActivity activity = Players.start();
        GridView grid = openMenu(activity);
        assertEquals(4, grid.getCount());
        for (int i = 0; i < 4; i++) {
            ImageView icon = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.menu_item_icon);
            assertNotNull(icon.getDrawable());
        }
        // Calls the selection listener directly, as a D-pad move onto tile 1 would, so that tile's
        // description appears.
        grid.getOnItemSelectedListener().onItemSelected(grid, null, 1, 1);
        assertEquals("Search through available channels",
                ((TextView) activity.menuDialog.getView().findViewById(R.id.selected_item_description)).getText().toString());

        // Tiles 0 to 3 open, in order, the programmes dialog, search, SettingsActivity and another
        // dialog; after each closes, the decor view must hold no visibility listener.
        click(activity, 0);
        assertFalse(activity.menuDialog.isAdded());
        assertTrue(activity.programsDialog.isAdded());
        activity.programsDialog.dismiss();
        Players.idle();
        assertNull(decorListener(activity));
        click(activity, 1);
        assertTrue(activity.searchDialog.isAdded());
        activity.searchDialog.dismiss();
        Players.idle();
        assertNull(decorListener(activity));
        click(activity, 2);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(decorListener(activity));
        click(activity, 3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static int search(SearchDialogFragment search, String query) throws InterruptedException {
        final RecyclerView results = (RecyclerView) search.getView().findViewById(R.id.results_list);
        // The count before typing is the baseline, so each non-empty query in a test must change
        // it, or waitFor gives up after about five seconds and its final assertion fails.
        final int before = results.getAdapter().getItemCount();
        ((TextView) search.getView().findViewById(R.id.search_input)).setText(query);
        // An empty query is read straight after setText, without waiting.
        if (!query.isEmpty()) {
            Players.waitFor(() -> results.getAdapter().getItemCount() != before);
        }
        return results.getAdapter().getItemCount();
    }

    @Test
    public void searchNarrowsIgnoringCaseAndAResultPlaysItsChannel() throws Exception {
        PlayerActivity activity = Players.start();
        click(activity, 1);
        SearchDialogFragment search = activity.searchDialog;
        RecyclerView results = (RecyclerView) search.getView().findViewById(R.id.results_list);
        assertEquals(0, results.getAdapter().getItemCount());
        // With the five default channels, 'ne' matches News One, World News and Kids Zone, and
        // 'NEW' matches only the first two, so case is ignored; the counts 3, 2, 0 and 1 differ at
        // each step, as search needs.
        assertEquals(3, search(search, "ne"));
        assertEquals(2, search(search, "NEW"));
        assertEquals(0, search(search, ""));
        assertEquals(1, search(search, "world"));
        // Without a measure and layout pass the RecyclerView has no child rows, so getChildAt(0)
        // would return null.
        results.measure(0, 0);
        results.layout(0, 0, 320, 400);
        TextView row = (TextView) results.getChildAt(0);
        assertEquals("World News", row.getText().toString());
        row.performClick();
        Players.idle();
        assertFalse(search.isAdded());
        assertEquals("http://127.0.0.1:8089/live/news2.ts", shadowOf(activity.videoView).getVideoURIString());
    }

    @Test
    public void aResultMissingFromTheShownGroupShowsAllChannels() throws Exception {
        PlayerActivity activity = Players.start();
        // Position 4 is Movie Classics, which the News group lacks, so reporting it while search
        // is open must widen the list back to all five channels.
        activity.showGroup("News");
        click(activity, 1);
        activity.onPositionChanged(4);
        assertEquals(5, activity.channelList.getCount());
        assertEquals("Movie Classics", activity.channelAdapter.currentChannel.getName());
    }
}
