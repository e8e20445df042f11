/*
 * Shows a full-screen search dialog whose text input filters the app's full channel list into a
 * RecyclerView of results. onCreateView builds a SearchResultsAdapter given NAME_COMPARATOR,
 * passes it the host activity as SearchResultListener (required by attachListener), then fills it
 * first with AppConfig's ALL_CHANNELS group and then with an initial filtered list. Each text
 * change either clears the results for empty input or records the query and runs the adapter's
 * filter. While the static searchCancelled flag is set, filterChannels returns an empty list.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.totalltvcode.box.R;
import com.ralroren.databinding.FragmentSearchBinding;
import com.ralroren.data.AppConfig;
import com.ralroren.data.Channel;
import com.ralroren.ui.components.AnimatedLinaerLayoutManager;
import com.ralroren.ui.components.SearchResultListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Ui Fragment that shows search results.
 */

public final class SearchDialogFragment extends DialogFragment {
    /**
     * Orders channels by name with String.compareTo, which is case-sensitive, so "Zed" sorts
     * before "abc" because uppercase letters precede lowercase ones.
     */
    private static final Comparator<Channel> NAME_COMPARATOR = new Comparator<Channel>() {

        @Override
        public final int compare(Channel left, Channel right) {

            return left.getName().compareTo(right.getName());
        }

    };

    private FragmentSearchBinding binding;
    private SearchResultListener resultListener;
    /**
     * Last non-empty input text; volatile so reads on other threads see the latest write.
     */
    private volatile String query;
    private Window window;
    private List<Channel> channels;
    SearchResultsAdapter adapter;
    /**
     * Static, so it is shared by all instances and can be set from outside the fragment; this
     * class only reads it.
     */
    public static volatile boolean searchCancelled = false;

    public static SearchDialogFragment newInstance() {

        return new SearchDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app's own theme instead of a platform theme for the search dialog.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
        try {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (final Exception e) { }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Only this listener applies the immersive flags here, and nothing applies them when
            // the view is first created, so the dialog becomes immersive on the first system UI
            // visibility change of the host.
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            int flags = 0;
                            // The same flag choice as in FullscreenMenuDialogFragment; any
                            // exception, such as a null window or resources unavailable after
                            // detach, is swallowed and leaves visibility as it was.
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
                            } catch(Exception e) { }
                       }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener set in onActivityCreated, so the host does not keep this fragment.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        binding = FragmentSearchBinding.inflate(inflater, container);
        final View view = binding.root;
        adapter = new SearchResultsAdapter(getActivity(), NAME_COMPARATOR);
        // Copied before any view holder is created, because onCreateViewHolder hands it to each
        // row binding only at creation time.
        if (resultListener != null) {
            adapter.listener = resultListener;
        }
        // Stable ids come from getItemId, which uses each channel's hashCode, so RecyclerView can
        // match rows across result changes.
        adapter.setHasStableIds(true);

        if (dialog != null) {
            window = dialog.getWindow();
        }

        if (window != null) {

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        binding.searchInput.addTextChangedListener(new TextWatcher() {

            @Override public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {


                // Empty input shows no results rather than every channel, and query keeps its
                // previous value.
                if (TextUtils.isEmpty(s)) {
                    adapter.updateItems(new ArrayList<>());
                } else {
                    query = s.toString();
                    // Goes through android.widget.Filter, which runs the filtering on a worker
                    // thread and publishes results on the UI thread.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public final void afterTextChanged(final Editable s) {

            }
        });
        // Turns off suggestions and sets the filter variation, so the keyboard offers no
        // corrections to typed channel names.
        binding.searchInput.setInputType(binding.searchInput.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
        binding.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips keyboard visibility, closing it after Done; returning
                    // false still lets the editor run its default Done handling.
                    imm.toggleSoftInput(0, 0);
                }
                return false;
            }
        });
        binding.resultsList.setLayoutManager(new AnimatedLinaerLayoutManager( getActivity() ));
        binding.resultsList.setAdapter(adapter);
        // Both lists point at the same AppConfig group, so getFilter has a non-null source before
        // any typing.
        channels = AppConfig.instance.channelGroups.get(AppConfig.ALL_CHANNELS);
        adapter.allItems = adapter.filteredItems = channels;
        // The first list shown comes from filtering with a fixed query, so only channels whose
        // lower-cased name contains it appear before typing.
        final List<Channel> filteredList = filterChannels(channels, "----------------");
        adapter.updateItems(filteredList);
        binding.resultsList.scrollToPosition(0);
        return view;
    }

    /**
     * Filters the Channel list based on the Search Query
     */
    public static List<Channel> filterChannels(final List<Channel> channels, final String query) {

        // Matching is a case-insensitive substring test made by lower-casing both sides in the
        // default locale, so query "bbc" keeps "BBC One" and "CBBC".
        final String queryLowerCase = query.toLowerCase();
        final List<Channel> filteredList = new ArrayList<>();
        // A null channel list gives an empty result instead of throwing.
        if (channels != null) {
            for (final Channel channel : channels) {
                // The flag is checked before each channel, so setting it mid-loop drops any
                // partial matches and returns a new empty list.
                if (!searchCancelled) {
                    if (channel.getName().toLowerCase().contains(queryLowerCase))
                        filteredList.add(channel);
                } else {
                    return new ArrayList<>();
                }
            }
            return filteredList;
        } else {
            return filteredList;
        }

    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        attachListener(context);
    }


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        attachListener(activity);
    }

    /**
     * Attempt to attach the listener to the context.
     * @param context {@link Context} to attach search item result listener
     */
    private void attachListener(final Context context) {
        try {
            // The host itself becomes the listener, which onCreateView later copies into the
            // adapter.
            resultListener = (SearchResultListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must be an activity and must implement SearchResultListener");
        }
    }
}
