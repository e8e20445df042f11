/*
 * Runs a full-screen TV player. onCreate loads AppConfig, connects the channel list, video view
 * and message page to small static listener classes that each hold the activity, starts the XMLTV
 * guide load and plays the saved channel number. Every channel change goes through playChannel,
 * which records currentIndex, saves the number, sets the video URI and refreshes the overlay.
 * onPrepared then starts the video after the buffer time, while onError shows the message page and
 * schedules a retry. A one-minute timer on the main-thread handler either replays a failed channel
 * or refreshes the programme title, and the static finishing flag stops the exit, retry and
 * refresh runnables.
 */
package com.ralroren;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralroren.data.AppConfig;
import com.ralroren.data.Channel;
import com.ralroren.data.EpgRepository;
import com.ralroren.data.reader.epg.EpgLoadListener;
import com.ralroren.data.reader.epg.EpgLoader;
import com.ralroren.data.reader.epg.XmlTvParser;
import com.ralroren.data.reader.epg.model.EpgProgram;
import com.ralroren.ui.ChannelListAdapter;
import com.ralroren.ui.ChannelListView;
import com.ralroren.ui.ChannelMenuItem;
import com.ralroren.ui.ChannelOptionsDialog;
import com.ralroren.ui.FullscreenMenuDialogFragment;
import com.ralroren.ui.JsBridge;
import com.ralroren.ui.ProgressBar;
import com.ralroren.ui.SearchDialogFragment;
import com.ralroren.ui.UrlBlockingWebViewClient;
import com.ralroren.ui.components.SearchResultListener;
import com.ralroren.util.LoadResult;
import com.ralroren.util.ViewHelper;
import com.totalltvcode.box.R;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The launcher activity: plays the channels of assets/config.json in a VideoView, with the channel
 * list, the overlay of the playing channel and the guide, menu, search and settings dialogs.
 */
public class PlayerActivity extends AppCompatActivity implements FullscreenMenuDialogFragment.OnMenuItemClickListener,
        SearchResultListener, JsBridge.JsBridgeListener, EpgLoadListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, View.OnClickListener {
    /**
     * Delay between a playback error and RetryRunnable replaying the same channel.
     */
    static final long RETRY_DELAY_MILLIS = 5000L;
    /**
     * Period of the timer runnable; its first run also waits this long after onCreate rather than
     * running at once.
     */
    static final long TIMER_PERIOD_MILLIS = 60000L;
    /**
     * Static, so it outlives one activity instance; onCreate resets it and only the Exit button of
     * checkExit sets it, after which ExitRunnable finishes and the retry and refresh runnables
     * stop replaying.
     */
    static boolean finishing;
    /**
     * Last row ChannelSelectedListener reported; playSelected falls back to it when no tap is
     * pending.
     */
    static int selectedIndex;
    /**
     * Stays false until the first playChannel completes; until then selection events only record
     * the index and the list refuses to hand off focus.
     */
    boolean ready;
    /**
     * Index in the shown group of the playing channel, or -1 before any; retries, onRetry and
     * onActivate replay it, and showGroup recomputes it when the group changes.
     */
    int currentIndex = -1;
    /**
     * Row tapped in touch mode; playSelected consumes it and resets it to -1.
     */
    int pendingIndex = -1;
    long lastErrorTime;
    /**
     * Set by onError and cleared by the next playChannel; while set, the minute timer replays the
     * channel instead of refreshing the programme.
     */
    boolean retryPending;
    /**
     * Latest flags from SystemUiVisibilityListener, checked by updateUiVisibility.
     */
    int systemUiVisibility;
    /**
     * View that ListFocusHandler moves focus to when the channel list gives it up.
     */
    View focusView;
    ChannelListAdapter channelAdapter;
    ChannelListView channelList;
    ChannelOptionsDialog optionsDialog;
    ProgramsDialogFragment programsDialog;
    FullscreenMenuDialogFragment menuDialog;
    SearchDialogFragment searchDialog;
    AppPreferences preferences;
    TextView debugInfoView;
    DebugOverlay debugOverlay;
    VideoView videoView;
    WebView messageView;
    ProgressBar progressBar;
    TextView overlayChannel;
    TextView overlayProgram;
    ImageView epgImage;
    /**
     * Main-looper handler for the timer, buffered start, retries and exit posts; onDestroy removes
     * all its callbacks.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private final RefreshRunnable refresh = new RefreshRunnable(this);
    /**
     * Refreshes and then reschedules itself, so it repeats every TIMER_PERIOD_MILLIS until the
     * handler is cleared.
     */
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            refresh.run();
            handler.postDelayed(this, TIMER_PERIOD_MILLIS);
        }
    };
    /**
     * Posted by onPrepared after the buffer time; playChannel removes it before setting a new URI
     * so a start pending for the previous channel cannot fire on the next one.
     */
    private final Runnable startPlayback = new Runnable() {
        @Override
        public void run() {
            videoView.start();
        }
    };

    /**
     * Receives a channel's name and guide id, the same pair playChannel passes to an open guide
     * dialog.
     */
    interface ChannelChangeListener {
        void updateChannel(String channelName, String tvgId);
    }

    /**
     * Clears the debug info text.
     */
    static final class DebugOverlay {
        private final TextView view;

        DebugOverlay(TextView view) {
            this.view = view;
        }

        void reset() {
            view.setText("");
        }
    }

    /**
     * Order matters here: the config must load first because the adapter reads AppConfig.instance,
     * and all listeners are set before playChannel makes ready true. A failure reading config.json
     * or forming any guide URL stops the app with IllegalStateException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the flag an earlier instance may have left set; otherwise the retry and refresh
        // runnables would never replay.
        finishing = false;
        setContentView(R.layout.activity_player);
        preferences = new AppPreferences(this);
        URL[] epgUrls;
        try {
            AppConfig config = AppConfig.load(this, preferences.sharedPreferences);
            epgUrls = new URL[config.epgUrls.size()];
            // Each configured guide URL is parsed here, so one malformed entry makes onCreate fail
            // rather than skipping it.
            for (int i = 0; i < epgUrls.length; i++) {
                epgUrls[i] = new URL(config.epgUrls.get(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/config.json cannot be read", e);
        }
        videoView = (VideoView) findViewById(R.id.video_view);
        messageView = (WebView) findViewById(R.id.message_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        overlayChannel = (TextView) findViewById(R.id.overlay_channel);
        overlayProgram = (TextView) findViewById(R.id.overlay_program);
        epgImage = (ImageView) findViewById(R.id.epg_image);
        debugInfoView = (TextView) findViewById(R.id.debug_info);
        debugOverlay = new DebugOverlay(debugInfoView);
        // The progress bar takes focus when the channel list hands it off.
        focusView = progressBar;
        channelList = (ChannelListView) findViewById(R.id.channel_list);
        // Shows the saved group; AppConfig.load has already fallen back to All Channels if the
        // saved group no longer exists.
        channelAdapter = new ChannelListAdapter(this, AppConfig.instance.channelGroups.get(AppConfig.instance.currentGroup));
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemSelectedListener(new ChannelSelectedListener(this));
        channelList.setOnItemClickListener(new ChannelClickListener(this));
        channelList.setOnItemLongClickListener(new ChannelLongClickListener(this));
        channelList.setFocusCondition(new ListFocusCondition(this));
        channelList.setFocusHandler(new ListFocusHandler(this));
        videoView.setOnLongClickListener(new VideoLongClickListener(this));
        findViewById(R.id.overlay).setOnLongClickListener(new OverlayLongClickListener(this));
        progressBar.setProgressListener(new SeekListener(this));
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        messageView.getSettings().setJavaScriptEnabled(true);
        // Scripts on the message page call back into this activity through JsBridge under the name
        // Android.
        messageView.addJavascriptInterface(new JsBridge(this, this), "Android");
        messageView.setWebViewClient(new UrlBlockingWebViewClient());
        // Loads the guides in the background with this activity as the listener that receives
        // progress and the result.
        new EpgLoader(this).new LoadTask().execute(epgUrls);
        int channelNumber = preferences.getChannelNumber();
        // A saved number the current group lacks falls back to the first row, e.g. a saved 42 in a
        // 10-channel group plays index 0.
        playChannel(channelAdapter.hasChannel(channelNumber) ? channelNumber : 0);
        handler.postDelayed(timer, TIMER_PERIOD_MILLIS);
    }

    /**
     * Applies the settings, which may have changed in SettingsActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Settings are read here rather than in onCreate so changes made in SettingsActivity take
        // effect on return.
        EpgProgram.timeShiftMillis = preferences.getEpgTimeShiftMillis();
        channelList.setViewMode(preferences.sharedPreferences.getBoolean(AppPreferences.viewModeGrid, false) ? 1 : 0);
        int ratio = preferences.getAspectRatio();
        // Setting 0 fills the screen, 1 means 16:9 and any other value 4:3. The width is the
        // largest that fits both screen dimensions: on 1920x1080 at 4:3, min(1920, 1080*4/3 =
        // 1440) gives 1440 and the height 1440*3/4 = 1080.
        int ratioWidth = ratio == 1 ? 16 : 4;
        int ratioHeight = ratio == 1 ? 9 : 3;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.width = ratio == 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                : Math.min(metrics.widthPixels, metrics.heightPixels * ratioWidth / ratioHeight);
        params.height = ratio == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : params.width * ratioHeight / ratioWidth;
        videoView.setLayoutParams(params);
        updateOverlay();
        refreshDebugInfo();
        updateUiVisibility();
    }

    @Override
    protected void onDestroy() {
        // Drops the timer, pending start, retries and exit posts so none runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                menuDialog = FullscreenMenuDialogFragment.newInstance();
                menuDialog.show(getFragmentManager(), "menu");
                return true;
            case KeyEvent.KEYCODE_INFO:
                showSettingsDialog();
                return true;
            // BACK never finishes directly: ExitRunnable opens the confirmation dialog unless
            // finishing is already set.
            case KeyEvent.KEYCODE_BACK:
                handler.post(new ExitRunnable(this));
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // OK reopens a hidden list; with the list shown, the default handling lets the
                // list act on the key.
                if (!channelList.isShown()) {
                    onClick(videoView);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A tap on the video, or OK while the list is hidden, shows the channel list again.
     */
    @Override
    public void onClick(View view) {
        channelList.setVisibility(View.VISIBLE);
        channelList.requestFocus();
    }

    /**
     * The progress bar reports positions in the range set by onPrepared, which is the video's
     * duration or 0 when getDuration is negative.
     */
    static void seek(PlayerActivity activity, int position) {
        activity.videoView.seekTo(position);
    }

    static void onChannelClicked(PlayerActivity activity, String url) {
        Log.i("PlayerActivity", "Channel clicked: " + url);
    }

    /**
     * Shows the title and icon of the channel's current programme; an empty id is looked up by
     * the playing channel's name.
     */
    static void getEpgImage(PlayerActivity activity, String channelId) {
        // With an empty id the guide id is looked up by the playing channel's name. When no
        // current programme is found, title and icon become empty, so the previous programme's
        // text does not linger.
        Channel channel = activity.channelAdapter.currentChannel;
        String id = TextUtils.isEmpty(channelId) && channel != null
                ? EpgRepository.getInstance().findTvgId(channel.getName()) : channelId;
        EpgProgram program = EpgRepository.getInstance().getCurrentProgram(id);
        String title = program == null ? "" : program.getTitle();
        activity.overlayProgram.setText(title);
        ViewHelper.loadIcon(activity, activity.epgImage, program == null || program.iconUrl == null ? "" : program.iconUrl, title);
    }

    /**
     * Plays the channel at index of the list shown, saves its number and tells the overlay and
     * an open guide. An index without a channel changes nothing.
     */
    void playChannel(int index) {
        Channel channel = channelAdapter.getChannel(index);
        if (channel == null) {
            return;
        }
        currentIndex = index;
        // A new attempt clears the retry flag, so the timer goes back to refreshing the programme.
        retryPending = false;
        messageView.setVisibility(View.GONE);
        // commit writes synchronously, so the number is stored before playback starts and onCreate
        // reads it back on the next launch.
        preferences.edit().putChannelNumber(index).commit();
        channelAdapter.currentChannel = channel;
        // Redraws the rows, since the adapter's currentChannel has just changed.
        channelAdapter.notifyDataSetChanged();
        channelList.setSelection(index);
        handler.removeCallbacks(startPlayback);
        videoView.setVideoURI(Uri.parse(channel.getUrl()));
        updateOverlay();
        // isAdded skips a guide dialog that was created but is no longer attached.
        if (programsDialog != null && programsDialog.isAdded()) {
            programsDialog.updateChannel(channel.getName(), channel.getId());
        }
        refreshDebugInfo();
        // From now on, D-pad selections switch channels and the list may hand focus to focusView.
        ready = true;
    }

    /**
     * Plays the tapped row (pendingIndex) or else the row the D-pad selected, unless it plays
     * already.
     */
    void playSelected() {
        // A tap wins over the D-pad: after a tap on row 3, pendingIndex 3 is played and reset, so
        // the next selection uses selectedIndex again. Choosing the row already playing does
        // nothing.
        int index = pendingIndex != -1 ? pendingIndex : selectedIndex;
        pendingIndex = -1;
        if (index != currentIndex) {
            playChannel(index);
        }
    }

    void resetPlayback() {
        videoView.stopPlayback();
    }

    void updateOverlay() {
        Channel channel = channelAdapter.currentChannel;
        if (channel != null) {
            // Shows the 1-based number, e.g. index 0 appears as "1. " plus the name.
            overlayChannel.setText((currentIndex + 1) + ". " + channel.getName());
            getEpgImage(this, channel.getId());
        }
    }

    /**
     * Hides the system bars again once they show.
     */
    void updateUiVisibility() {
        // Reapplies the hiding flags only when the reported flags lack SYSTEM_UI_FLAG_FULLSCREEN;
        // a report that includes it changes nothing.
        if ((systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            getWindow().getDecorView().setSystemUiVisibility(0x706 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    void refreshDebugInfo() {
        // The switch is a static flag kept by SettingsDialogListener; when it is off, this method
        // leaves the view as it is.
        if (!SettingsDialogListener.debugInfoShown) {
            return;
        }
        Channel channel = channelAdapter.currentChannel;
        debugInfoView.setVisibility(View.VISIBLE);
        debugInfoView.setText("URL: " + (channel == null ? "" : channel.getUrl())
                + "\nBuffer time: " + preferences.getBufferTime() + " ms"
                + "\nAspect ratio: " + preferences.getAspectRatio()
                + "\nEPG time shift: " + TimeUnit.MILLISECONDS.toMinutes(preferences.getEpgTimeShiftMillis()) + " min"
                + "\nActivation code: " + preferences.getActivationCode());
    }

    void checkExit() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("Exit the player?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Setting finishing first makes the posted ExitRunnable finish instead of
                        // asking again.
                        finishing = true;
                        handler.post(new ExitRunnable(PlayerActivity.this));
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        // Moves focus to Cancel once the dialog shows.
        dialog.setOnShowListener(new ExitDialogShowListener(this, dialog));
        dialog.show();
    }

    void showSettingsDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_settings);
        SettingsDialogListener listener = new SettingsDialogListener(dialog, this);
        ((TextView) dialog.findViewById(R.id.settingsDialogVersion)).setText(AppPreferences.getDisplayName());
        ((TextView) dialog.findViewById(R.id.settingsDialogActivationCode)).setText("Activation code: " + preferences.getActivationCode());
        // One listener serves the clicks on these four views and both checkboxes.
        for (int id : new int[]{R.id.settingsDialogVersion, R.id.settingsDialogActivationCode,
                R.id.settingsDialogExpirationDate, R.id.settingsDialogCancelButton}) {
            dialog.findViewById(id).setOnClickListener(listener);
        }
        CheckBox debugInfo = (CheckBox) dialog.findViewById(R.id.displayDebugInfoCheckBox);
        debugInfo.setChecked(SettingsDialogListener.debugInfoShown);
        debugInfo.setOnCheckedChangeListener(listener);
        CheckBox autoStart = (CheckBox) dialog.findViewById(R.id.autoStarCheckBox);
        autoStart.setChecked(preferences.sharedPreferences.getBoolean("auto_start", false));
        autoStart.setOnCheckedChangeListener(listener);
        dialog.show();
    }

    void showPrograms(Channel channel) {
        // A null channel opens nothing, e.g. the menu's guide item before any channel has played.
        if (channel != null) {
            ProgramsDialogFragment.newInstance(channel.getName(), channel.getId()).show(getFragmentManager(), "programs");
        }
    }

    /**
     * Shows a group of AppConfig.channelGroups and saves it. The playing channel keeps playing
     * when the group holds it; otherwise the group's first channel plays.
     */
    void showGroup(String group) {
        AppConfig.instance.currentGroup = group;
        preferences.edit().putCurrentGroup(group).commit();
        // The adapter is given the group's own list, so changes made to that list, such as added
        // favourites, show after notifyDataSetChanged.
        channelAdapter.channels = AppConfig.instance.channelGroups.get(group);
        channelAdapter.notifyDataSetChanged();
        // indexOf finds the playing channel's position in the new group, or -1 when the group
        // lacks it. Then playChannel(0) plays the first row; with an empty group nothing plays,
        // currentIndex stays -1 and the old stream keeps running.
        currentIndex = channelAdapter.channels.indexOf(channelAdapter.currentChannel);
        if (currentIndex < 0) {
            playChannel(0);
        } else {
            // The same channel may sit at another position in this group, so its new index is
            // saved and selected.
            preferences.edit().putChannelNumber(currentIndex).commit();
            channelList.setSelection(currentIndex);
        }
        updateOverlay();
    }

    /**
     * Does what a ChannelMenuItem of the channel options dialog names.
     */
    public void onChannelOption(int itemId, Channel channel) {
        // Favorites is changed in place, so the adapter reflects it when Favorites is the shown
        // group.
        List<Channel> favorites = AppConfig.instance.channelGroups.get(AppConfig.FAVORITES);
        switch (itemId) {
            case ChannelMenuItem.ADD_FAVORITE:
            case ChannelMenuItem.REMOVE_FAVORITE:
                if (itemId == ChannelMenuItem.ADD_FAVORITE) {
                    favorites.add(channel);
                } else {
                    favorites.remove(channel);
                }
                // The saved names are rebuilt from the whole list; showGroup then redraws and, if
                // the playing channel was just removed from the shown Favorites, plays that
                // group's first row.
                preferences.edit().putFavoritesNames(AppConfig.instance.serializeFavorites(), true);
                showGroup(AppConfig.instance.currentGroup);
                break;
            case ChannelMenuItem.TV_GUIDE:
                showPrograms(channel);
                break;
            case ChannelMenuItem.SHOW_FAVORITES:
                showGroup(AppConfig.FAVORITES);
                break;
            case ChannelMenuItem.SHOW_ALL:
                showGroup(AppConfig.ALL_CHANNELS);
                break;
            // Any other item is a view-mode choice: GRID_VIEW stores true and sets mode 1,
            // anything else stores false and sets mode 0.
            default:
                preferences.sharedPreferences.edit().putBoolean(AppPreferences.viewModeGrid, itemId == ChannelMenuItem.GRID_VIEW).commit();
                channelList.setViewMode(itemId == ChannelMenuItem.GRID_VIEW ? 1 : 0);
                break;
        }
    }

    @Override
    public void onMenuItemClicked(int id) {
        // The menu closes first; ids 0 to 3 open the guide, search, settings and exit dialog, and
        // other ids only close the menu.
        menuDialog.dismiss();
        switch (id) {
            case 0:
                showPrograms(channelAdapter.currentChannel);
                break;
            case 1:
                searchDialog = SearchDialogFragment.newInstance();
                searchDialog.show(getFragmentManager(), "search");
                break;
            case 2:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 3:
                checkExit();
                break;
            default:
                break;
        }
    }

    /**
     * A search result: pos is the channel's position in "All Channels", which is shown if the
     * current group lacks the channel.
     */
    @Override
    public void onPositionChanged(int pos) {
        searchDialog.dismiss();
        Channel channel = AppConfig.instance.channelGroups.get(AppConfig.ALL_CHANNELS).get(pos);
        // If the current group lacks the channel, All Channels is shown first, so the index passed
        // to playChannel belongs to the group now on screen.
        if (!channelAdapter.channels.contains(channel)) {
            showGroup(AppConfig.ALL_CHANNELS);
        }
        playChannel(channelAdapter.channels.indexOf(channel));
    }

    @Override
    public void onActivate(String activationKey) {
        // Replays the current channel once the new code is stored.
        preferences.edit().putString("activation_code", activationKey, true);
        playChannel(currentIndex);
    }

    @Override
    public void onRetry() {
        playChannel(currentIndex);
    }

    @Override
    public void onProgress(int parsedChannels) {
        // Uses the programme line for progress until onLoaded calls updateOverlay and restores the
        // title.
        overlayProgram.setText("Loading guide: " + parsedChannels + " channels");
    }

    @Override
    public void onLoaded(LoadResult result) {
        // A missing result or data leaves the repository as it was; the overlay refreshes either
        // way.
        if (result != null && result.data != null) {
            EpgRepository.setGuide((XmlTvParser.EpgGuide) result.data);
        }
        updateOverlay();
    }

    /**
     * Starts playback once the buffer time of the settings has passed.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A negative duration is clamped to 0.
        progressBar.setMax(Math.max(videoView.getDuration(), 0));
        // The start waits for the buffer time, e.g. a 3000 ms setting begins playback 3 s after
        // preparation.
        handler.postDelayed(startPlayback, preferences.getBufferTime());
    }

    /**
     * Shows the message page over the video and retries the channel after a delay.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        lastErrorTime = System.currentTimeMillis();
        retryPending = true;
        messageView.setVisibility(View.VISIBLE);
        messageView.loadUrl("file:///android_asset/activation.html");
        // Each error schedules a retry in RETRY_DELAY_MILLIS, and while retryPending stays set the
        // minute timer replays as well.
        handler.postDelayed(new RetryRunnable(this), RETRY_DELAY_MILLIS);
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        return true;
    }

    static final class ExitRunnable implements Runnable {
        final PlayerActivity activity;

        ExitRunnable(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final void run() {
            // Before Exit is chosen this opens the confirmation dialog; afterwards the same
            // runnable finishes the activity.
            if (!PlayerActivity.finishing) {
                this.activity.checkExit();
                return;
            }
            try {
                this.activity.finish();
            } catch (Exception e) {
            }
        }
    }

    static final class RetryRunnable implements Runnable {
        final PlayerActivity activity;

        RetryRunnable(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final void run() {
            // Once exit is confirmed, pending retries do nothing.
            if (!PlayerActivity.finishing) {
                this.activity.playChannel(this.activity.currentIndex);
            }
        }
    }

    static final class SeekListener implements ProgressBar.ProgressListener {
        final PlayerActivity activity;

        SeekListener(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final void onProgress(int i) {
            PlayerActivity.seek(this.activity, i);
        }
    }

    static final class ChannelSelectedListener implements AdapterView.OnItemSelectedListener {
        final PlayerActivity activity;

        ChannelSelectedListener(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
            // Stores the index even before ready, so playSelected can use it later; after ready,
            // each D-pad selection changes the channel at once.
            PlayerActivity.selectedIndex = i;
            if (this.activity.ready) {
                this.activity.playSelected();
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    static final class VideoLongClickListener implements View.OnLongClickListener {
        final PlayerActivity activity;

        VideoLongClickListener(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    static final class OverlayLongClickListener implements View.OnLongClickListener {
        final PlayerActivity activity;

        OverlayLongClickListener(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    static final class ListFocusHandler implements ChannelListView.FocusHandler {
        final PlayerActivity activity;

        ListFocusHandler(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final boolean handleFocus() {
            boolean focused = false;
            // Returns true only when focus was actually moved to focusView.
            if (this.activity.ready && this.activity.focusView != null) {
                this.activity.focusView.requestFocus();
                focused = true;
            }
            return focused;
        }
    }

    static final class RefreshRunnable implements Runnable {
        final PlayerActivity activity;

        RefreshRunnable(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final void run() {
            if (!PlayerActivity.finishing) {
                // After an error the timer replays the channel; otherwise it only refreshes the
                // current programme title and icon.
                if (activity.retryPending) {
                    this.activity.playChannel(this.activity.currentIndex);
                } else {
                    Channel currentChannel = this.activity.channelAdapter.currentChannel;
                    if (currentChannel != null) {
                        PlayerActivity.getEpgImage(this.activity, currentChannel.getId());
                    }
                }
            }
        }
    }

    static final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
        final PlayerActivity activity;

        SystemUiVisibilityListener(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final void onSystemUiVisibilityChange(int i) {
            // Stores the flags before updateUiVisibility reads them.
            this.activity.systemUiVisibility = i;
            this.activity.updateUiVisibility();
        }
    }

    static final class ListFocusCondition implements ChannelListView.FocusCondition {
        final PlayerActivity activity;

        ListFocusCondition(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final boolean canFocus() {
            // Same condition as ListFocusHandler.handleFocus, so focus is offered only when it can be
            // handed to focusView.
            return this.activity.ready && this.activity.focusView != null;
        }
    }

    static final class ExitDialogShowListener implements DialogInterface.OnShowListener {
        final PlayerActivity activity;
        final AlertDialog dialog;

        ExitDialogShowListener(PlayerActivity playerActivity, AlertDialog alertDialog) {
            this.activity = playerActivity;
            this.dialog = alertDialog;
        }

        @Override
        public final void onShow(DialogInterface dialogInterface) {
            // Focusing the negative button on show makes it the default target for a D-pad
            // confirm.
            Button button = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setFocusable(true);
            button.setFocusableInTouchMode(true);
            button.requestFocus();
        }
    }

    static final class ChannelClickListener implements AdapterView.OnItemClickListener {
        final PlayerActivity activity;

        ChannelClickListener(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            // Three cases. A touch-mode tap after setup plays through playSelected. Clicking the
            // playing row while the list shows hides the list. Anything else stops playback, plays
            // row i and hides the list in grid mode.
            if (this.activity.ready && this.activity.channelList.isInTouchMode()) {
                this.activity.pendingIndex = i;
                this.activity.playSelected();
            } else if (i == this.activity.currentIndex && this.activity.channelAdapter.isSelectable(i) && this.activity.channelList.isShown()) {
                this.activity.channelList.hideList();
            } else {
                // Stops the old stream before playChannel sets the new URI.
                this.activity.resetPlayback();
                if (this.activity.channelAdapter.hasChannel(i)) {
                    PlayerActivity.onChannelClicked(this.activity, this.activity.channelAdapter.getChannel(i).getUrl());
                }
                this.activity.playChannel(i);
                // Grid mode is 1; the list stays open in list mode.
                if (this.activity.channelList.getViewMode() == 1) {
                    this.activity.channelList.hideList();
                }
                this.activity.updateOverlay();
            }
        }
    }

    static final class ChannelLongClickListener implements AdapterView.OnItemLongClickListener {
        final PlayerActivity activity;

        ChannelLongClickListener(PlayerActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
            // Only rows with a channel open the options dialog; the long press is consumed either
            // way.
            if (this.activity.channelAdapter.getChannel(i) != null) {
                Channel channel = this.activity.channelAdapter.getChannel(i);
                if (channel != null) {
                    FragmentTransaction transaction = this.activity.getFragmentManager().beginTransaction();
                    // An older dialog under the "dialog" tag is removed in the same transaction,
                    // so only one options dialog shows at a time.
                    Fragment previous = this.activity.getFragmentManager().findFragmentByTag("dialog");
                    if (previous != null) {
                        transaction.remove(previous);
                    }
                    transaction.disallowAddToBackStack();
                    // The offered items depend on the channel and the current view mode.
                    this.activity.optionsDialog = ChannelOptionsDialog.create(i, channel, ChannelMenuItem.create(channel, this.activity.channelList.getViewMode()));
                    this.activity.optionsDialog.show(transaction, "dialog");
                    this.activity.updateOverlay();
                }
            }
            return true;
        }
    }
}
