/*
 * Shows a full-screen dialog with a grid of four fixed actions and a text line that describes
 * whichever action has focus. onCreateView builds the MenuItem list, wraps it in a
 * FullscreenMenuAdapter and registers this fragment for both click and selection events. A click
 * reports the item's id (0 to 3) to the host activity, which attachListener requires to implement
 * OnMenuItemClickListener. The dialog window is stored in window and switched to immersive
 * full-screen when the view is created, and again on each system UI visibility change of the host,
 * until onDestroyView removes that listener.
 */
package com.ralroren.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.totalltvcode.box.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full Screen Menu item. Used to show main menu actions such as TV Guide Search, Settings, etc.
 */

public final class FullscreenMenuDialogFragment extends DialogFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    GridView gridView;
    /**
     * Set to the host itself in attachListener; a host that does not implement the interface makes
     * attaching throw.
     */
    private OnMenuItemClickListener listener;
    private TextView descriptionView;
    FullscreenMenuAdapter menuAdapter;
    private List<MenuItem> items;
    /**
     * Captured from the dialog in onCreateView; before that, applySystemUiFlags fails on the null
     * window and its catch block leaves the visibility unchanged.
     */
    private Window window;

    public interface OnMenuItemClickListener {
        void onMenuItemClicked(int id);
    }

    public static FullscreenMenuDialogFragment newInstance() {

        return new FullscreenMenuDialogFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-title style over the platform Theme, so the dialog has no title bar above the grid.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener sits on the activity's decor view, while applySystemUiFlags writes to the
        // dialog's own window, so each visibility change on the activity re-applies the immersive
        // flags to the dialog.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        applySystemUiFlags();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener set in onActivityCreated, so the host does not keep this fragment.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    /**
     * Writes one combined flag set to the dialog's decor view, choosing only between the two
     * immersive variants by navigation type. Any exception is swallowed, for example a null window
     * before onCreateView or getResources throwing IllegalStateException once the fragment is
     * detached, and then the call changes nothing.
     */
    private void applySystemUiFlags() {
        int flags = 0;
        try {
            View decorView = window.getDecorView();

            Configuration config = getResources().getConfiguration();
            boolean dpadNavigation =
                    config != null && config.navigation == Configuration.NAVIGATION_DPAD;
            // immersive mode with D-pad navigation, sticky immersive otherwise
            flags = (dpadNavigation ?
                    View.SYSTEM_UI_FLAG_IMMERSIVE :
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | flags;

            decorView.setSystemUiVisibility(flags);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fullscreen_menu, container, false);
        Dialog dialog = getDialog();

        if (dialog != null) {
            window = dialog.getWindow();
        }
        // Runs after window is captured so that the first apply reaches the dialog; when
        // getDialog() returns null, as when the fragment is not shown as a dialog, window stays
        // null and this call does nothing.
        applySystemUiFlags();
        if (window != null) {

            // A transparent window background lets the fragment layout fill the screen without the
            // dialog's default background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        gridView = (GridView) view.findViewById(R.id.full_screen_menu_grid_view);
        descriptionView = (TextView) view.findViewById(R.id.selected_item_description);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        // The list is rebuilt on each onCreateView; the first MenuItem argument is the id passed
        // to onMenuItemClicked, so hosts branch on 0 TV Guide, 1 Channel Search, 2 Settings and 3
        // Exit.
        items = new ArrayList<>();
        items.add(new MenuItem(0, "TV Guide", "Show the Electronic Program Guide", R.drawable.ic_live_tv));
        items.add(new MenuItem(1, "Channel Search", "Search through available channels", R.drawable.ic_search));

        items.add(new MenuItem(2,"Settings", "Customize the main app settings", R.drawable.ic_settings_e));
        items.add(new MenuItem(3,"Exit", "Exit Application", R.drawable.ic_exit_app));

        menuAdapter = new FullscreenMenuAdapter(items, getActivity());
        gridView.setAdapter(menuAdapter);

        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // super.onAttach(context) can itself call this Activity overload, so attachListener may
        // run twice for the same host; it only repeats the same assignment.
        attachListener(activity);
    }

    private void attachListener(final Context context) {
        try {
            listener = (OnMenuItemClickListener) context;
        } catch (final ClassCastException e) {
            // Rethrown with a message that names the host, so a wrong host fails when attached
            // instead of on the first click.
            throw new ClassCastException(context.toString()
                    + " must be an activity and must implement OnMenuItemClickListener");
        }
    }

    /**
     * Indicates that a menu item has been clicked.
     *
     * @param adapter  The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {

        if (listener != null) {

            // The adapter wraps the same items list, so the position maps straight to an entry:
            // clicking the third cell gives position 2 and reports id 2 (Settings).
            MenuItem item = (MenuItem) menuAdapter.getItem(position);
            listener.onMenuItemClicked(item.id);
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapter, final View view, final int position, final long id) {
        // Reads items directly, which matches the grid because the adapter holds the same list;
        // focusing position 1 shows the Channel Search description.
        descriptionView.setText(items.get(position).description);
    }

    /**
     * When focus leaves the grid, the last description stays shown.
     */
    @Override
    public void onNothingSelected(final AdapterView<?> adapter) {

    }
}
