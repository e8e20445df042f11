/*
 * Shows the EPG program list for one channel as a full-screen dialog over PlayerActivity, which
 * must host it. newInstance packs the channel name and tvg id into the arguments. onCreateView
 * binds the views, resolves the tvg id and calls loadPrograms, which fills a ProgramListAdapter
 * from EpgRepository and selects the current or nearest program. Selecting or clicking a row shows
 * that program's details in the header views, and the host calls updateChannel to swap in another
 * channel's schedule. The dialog reapplies hidden system bars whenever the host window's UI
 * visibility changes.
 */
package com.ralroren;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.totalltvcode.box.R;
import com.ralroren.data.EpgRepository;
import com.ralroren.data.reader.epg.model.EpgProgram;
import com.ralroren.ui.ProgramItem;
import com.ralroren.ui.ProgramListAdapter;
import com.ralroren.ui.components.GenericListView;
import com.ralroren.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public final class ProgramsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, PlayerActivity.ChannelChangeListener {
    GenericListView listView;
    TextView titleView;
    TextView descriptionView;
    TextView durationView;
    ImageView iconView;
    TextView channelNameView;
    TextClock clockView;
    ProgramListAdapter adapter;
    /**
     * Same order and length as the adapter's items, since loadPrograms builds one item per
     * program, so list positions index straight into this list.
     */
    List<EpgProgram> programs;
    private PlayerActivity playerActivity;
    private String channelName;
    private String tvgId;
    private View headerView;
    private Window window;
    /**
     * Set once displayProgram has run the small-screen check, so the compact layout is applied at
     * most once and only after playerActivity.ready.
     */
    boolean compactLayoutApplied = false;
    boolean showingEmpty = false;

    /**
     * Fragments must be created here: onCreate reads both values from the arguments, and
     * getArguments() is null for a fragment built without them.
     */
    static ProgramsDialogFragment newInstance(String channelName, String tvgId) {
        ProgramsDialogFragment programsDialogFragment = new ProgramsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channelName", channelName);
        bundle.putString("tvgId", tvgId);
        programsDialogFragment.setArguments(bundle);
        return programsDialogFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.channelName = getArguments().getString("channelName");
        this.tvgId = getArguments().getString("tvgId");
        // The dialog takes the full-screen platform theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Any change to the host's system UI visibility, such as the bars reappearing, reapplies
        // the hidden state on this dialog's window.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int i) {
                ProgramsDialogFragment.this.hideSystemUi();
            }
        });
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the listener set in onActivityCreated, so the host does not keep this fragment.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    private void hideSystemUi() {
        try {
            // Exceptions are ignored, including a window that is still null before onCreateView
            // sets it.
            this.window.getDecorView().setSystemUiVisibility(0x706 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_programs_list, viewGroup, false);
        // getDialog() is null when the fragment is not shown as a dialog; window then stays null
        // and the background and hideSystemUi steps have no effect.
        Dialog dialog = getDialog();
        if (dialog != null) {
            this.window = dialog.getWindow();
        }
        hideSystemUi();
        if (this.window != null) {
            this.window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.listView = (GenericListView) view.findViewById(R.id.programme_list);
        this.titleView = (TextView) view.findViewById(R.id.program_title);
        this.descriptionView = (TextView) view.findViewById(R.id.program_description);
        this.durationView = (TextView) view.findViewById(R.id.program_duration);
        this.iconView = (ImageView) view.findViewById(R.id.program_icon);
        this.channelNameView = (TextView) view.findViewById(R.id.channel_name);
        this.clockView = (TextClock) view.findViewById(R.id.program_text_clock);
        this.headerView = view.findViewById(R.id.program_list_header);
        this.channelNameView.setText(this.channelName);
        this.listView.setOnItemSelectedListener(this);
        this.listView.setOnItemClickListener(this);
        this.listView.setEnableDpadLongPressListeners(true);
        // The D-pad left and right keys are watched for long presses.
        this.listView.dpadKeyCodes = new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT};
        this.listView.setOnDpadLeftLongPressListener(new GenericListView.DpadLeftLongPressListener() {
            @Override
            public final boolean onDpadLeftLongPress() {
                if (ProgramsDialogFragment.this.playerActivity != null) {
                    // A long left press hands focus back to the player's channel list.
                    ProgramsDialogFragment.this.playerActivity.channelList.requestFocus();
                }
                return true;
            }
        });
        this.listView.setOnDpadRightLongPressListener(new GenericListView.DpadRightLongPressListener() {
        });
        // An empty tvg id is looked up by channel name; if that also gives nothing, no programs
        // are loaded and the views keep their inflated state.
        String resolvedTvgId = TextUtils.isEmpty(this.tvgId) ? EpgRepository.getInstance().findTvgId(this.channelName) : this.tvgId;
        if (!TextUtils.isEmpty(resolvedTvgId)) {
            loadPrograms(resolvedTvgId);
        }
        return view;
    }

    private void loadPrograms(String id) {
        this.programs = EpgRepository.getInstance().getPrograms(id);
        // On the first load the list may have no adapter yet, so adapter and the touch-mode
        // listener set next are null; the new-adapter branch below registers the listener again.
        this.adapter = (ProgramListAdapter) this.listView.getAdapter();
        this.listView.setTouchModeStateChangeListener((GenericListView.HighlightListener) this.listView.getAdapter());
        if (this.programs == null) {
            clearPrograms();
            return;
        }
        List<ProgramItem> items = new ArrayList<>();
        EpgProgram currentProgram = EpgRepository.getInstance().getCurrentProgram(id);
        // selection defaults to the first row; closestIndex and closestDistance, with -1 meaning
        // unset, track the program starting nearest to now.
        int selection = 0;
        int index = 0;
        int closestIndex = -1;
        long closestDistance = -1L;
        long currentTimeMillis = System.currentTimeMillis();
        boolean useClosest = false;
        // A current program found in the list is selected; if it is missing, useClosest is set,
        // but the closest search below runs only when currentProgram is null, so selection stays
        // 0.
        if (currentProgram != null) {
            int currentIndex = programs.indexOf(currentProgram);
            selection = Math.max(currentIndex, 0);
            if (currentIndex == -1) {
                useClosest = true;
            }
        } else {
            useClosest = true;
        }
        for (EpgProgram program : programs) {
            ProgramItem programItem = new ProgramItem(program);
            // Both the id and the start time must match the current program before the row is
            // marked as now playing.
            if (currentProgram != null && program.getId() == currentProgram.getId() && program.getStartMillis() == currentProgram.getStartMillis()) {
                programItem.nowPlaying = true;
            }
            // Without a known current program, select the one starting closest to now
            if (currentProgram == null) {
                long distance = Math.abs(currentTimeMillis - program.getStartMillis());
                if (closestDistance == -1L) {
                    closestDistance = distance;
                }
                // Example: at 12:00 with starts 11:00, 11:50 and 12:20 the distances are 60, 10
                // and 20 minutes, so index 1 wins; because of <=, a tie such as 11:50 and 12:10
                // goes to the later entry.
                if (distance <= closestDistance) {
                    closestDistance = distance;
                    closestIndex = index;
                }
            }
            items.add(programItem);
            index++;
        }
        if (useClosest && closestIndex != -1) {
            selection = closestIndex;
        }
        if (items.size() == 0) {
            clearPrograms();
        } else if (this.adapter != null) {
            this.adapter.items = items;
            this.adapter.notifyDataSetChanged();
            showPrograms();
            selectProgram(selection);
        } else {
            // First load: create the adapter, attach it, and register it as the touch-mode
            // listener now that it exists.
            this.adapter = new ProgramListAdapter(items, getActivity());
            this.listView.setAdapter(this.adapter);
            this.listView.setTouchModeStateChangeListener((GenericListView.HighlightListener) this.listView.getAdapter());
            showPrograms();
            selectProgram(selection);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // A click only shows details; unlike selectProgram, an exception raised here is not
        // caught.
        showProgram(i, false);
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Ignores callbacks with a null view, an empty or null program list, or a position past
        // its end.
        if (view != null && this.programs != null && this.programs.size() != 0 && this.programs.size() - 1 >= i) {
            EpgProgram epgProgram = this.programs.get(i);
            if (epgProgram != null) {
                displayProgram(epgProgram);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Exceptions such as a position outside programs are swallowed, so a failed initial selection
     * leaves the list unchanged.
     */
    private void selectProgram(int i) {
        try {
            showProgram(i, true);
        } catch (Exception e) {
        }
    }

    private void showProgram(final int i, boolean select) {
        if (this.programs != null) {
            EpgProgram epgProgram = this.programs.get(i);
            if (epgProgram != null) {
                if (select) {
                    // Selection is set now and again in a posted Runnable, so it is reapplied
                    // after the list processes the newly set items.
                    this.listView.setSelection(i);
                    this.listView.post(new Runnable() {
                        @Override
                        public final void run() {
                            ProgramsDialogFragment.this.listView.setSelection(i);
                        }
                    });
                }
                displayProgram(epgProgram);
            }
        }
    }

    private void displayProgram(EpgProgram epgProgram) {
        this.titleView.setText(epgProgram.getTitle());
        this.descriptionView.setText(epgProgram.description == null ? "" : epgProgram.description);
        // The time range is each endpoint formatted with the program's own start or end pattern,
        // joined by " - ".
        this.durationView.setText(epgProgram.getStart().toString(epgProgram.startFormat) + " - " + epgProgram.getEnd().toString(epgProgram.endFormat));
        ViewHelper.loadIcon(getActivity(), this.iconView, epgProgram.iconUrl == null ? "" : epgProgram.iconUrl, epgProgram.getTitle());
        // The small-screen check waits until the player reports ready, then runs once; a failure
        // inside still marks it applied.
        if (this.playerActivity != null && !this.compactLayoutApplied && this.playerActivity.ready) {
            try {
                boolean smallScreen = ViewHelper.isSmallScreen(this.playerActivity);
                if (smallScreen) {
                    // Small screens drop the description and the clock and shrink the icon.
                    this.descriptionView.setVisibility(View.GONE);
                    this.iconView.getLayoutParams().width = this.playerActivity.getResources().getDimensionPixelSize(R.dimen.program_icon_image_width_small);
                    this.iconView.getLayoutParams().height = this.playerActivity.getResources().getDimensionPixelSize(R.dimen.program_icon_image_height_small);
                    this.iconView.requestLayout();
                    this.clockView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            this.compactLayoutApplied = true;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

    /**
     * Where onAttach(Context) exists, its super call also invokes this overload, so attachActivity
     * can run twice; it only reassigns the same references.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        attachActivity(activity);
    }

    private void attachActivity(Context context) {
        try {
            // Registers this fragment on the host as programsDialog; a host that is not a
            // PlayerActivity gets a ClassCastException naming it.
            this.playerActivity = (PlayerActivity) context;
            this.playerActivity.programsDialog = this;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must be a PlayerActivity");
        }
    }

    @Override
    public final void updateChannel(String channelName, String tvgId) {
        // Cleared first, so with both arguments empty the dialog stays empty; an empty name keeps
        // the old label while the schedule is still reloaded by tvg id.
        clearPrograms();
        if (!TextUtils.isEmpty(channelName) || !TextUtils.isEmpty(tvgId)) {
            if (!TextUtils.isEmpty(channelName)) {
                this.channelNameView.setText(channelName);
            }
            loadPrograms(TextUtils.isEmpty(tvgId) ? EpgRepository.getInstance().findTvgId(channelName) : tvgId);
        }
    }

    private void clearPrograms() {
        this.showingEmpty = true;
        this.titleView.setText("");
        this.descriptionView.setText("");
        this.durationView.setText("");
        this.iconView.setImageResource(android.R.color.transparent);
        setVisibility(View.INVISIBLE, this.headerView, this.listView);
    }

    private void showPrograms() {
        this.showingEmpty = false;
        setVisibility(View.VISIBLE, this.headerView, this.listView);
    }

    private static void setVisibility(int visibility, View... views) {
        // Only the first two views are touched, so callers must pass at least two.
        for (int index = 0; index < 2; index++) {
            views[index].setVisibility(visibility);
        }
    }
}
