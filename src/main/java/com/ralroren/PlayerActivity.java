package com.ralroren;

import android.app.Dialog;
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
    static final long RETRY_DELAY_MILLIS = 5000L;
    static final long TIMER_PERIOD_MILLIS = 60000L;
    static boolean finishing;
    static int selectedIndex;
    boolean ready;
    int currentIndex = -1;
    int pendingIndex = -1;
    long lastErrorTime;
    boolean retryPending;
    int systemUiVisibility;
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
    final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerActivity$16 refresh = new PlayerActivity$16(this);
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            refresh.run();
            handler.postDelayed(this, TIMER_PERIOD_MILLIS);
        }
    };
    private final Runnable startPlayback = new Runnable() {
        @Override
        public void run() {
            videoView.start();
        }
    };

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishing = false;
        setContentView(R.layout.activity_player);
        preferences = new AppPreferences(this);
        URL[] epgUrls;
        try {
            AppConfig config = AppConfig.load(this, preferences.sharedPreferences);
            epgUrls = new URL[config.epgUrls.size()];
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
        focusView = progressBar;
        channelList = (ChannelListView) findViewById(R.id.channel_list);
        channelAdapter = new ChannelListAdapter(this, AppConfig.instance.channelGroups.get(AppConfig.instance.currentGroup));
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemSelectedListener(new PlayerActivity$8(this));
        channelList.setOnItemClickListener(new PlayerActivity$26(this));
        channelList.setOnItemLongClickListener(new PlayerActivity$27(this));
        channelList.setFocusCondition(new PlayerActivity$23(this));
        channelList.setFocusHandler(new PlayerActivity$12(this));
        videoView.setOnLongClickListener(new PlayerActivity$9(this));
        findViewById(R.id.overlay).setOnLongClickListener(new PlayerActivity$10(this));
        progressBar.setProgressListener(new PlayerActivity$7(this));
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new PlayerActivity$18(this));
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        messageView.getSettings().setJavaScriptEnabled(true);
        messageView.addJavascriptInterface(new JsBridge(this, this), "Android");
        messageView.setWebViewClient(new UrlBlockingWebViewClient());
        new EpgLoader(this).new LoadTask().execute(epgUrls);
        int channelNumber = preferences.getChannelNumber();
        playChannel(channelAdapter.hasChannel(channelNumber) ? channelNumber : 0);
        handler.postDelayed(timer, TIMER_PERIOD_MILLIS);
    }

    /**
     * Applies the settings, which may have changed in SettingsActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EpgProgram.timeShiftMillis = preferences.getEpgTimeShiftMillis();
        channelList.setViewMode(preferences.sharedPreferences.getBoolean(AppPreferences.viewModeGrid, false) ? 1 : 0);
        int ratio = preferences.getAspectRatio();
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
            case KeyEvent.KEYCODE_BACK:
                handler.post(new PlayerActivity$5(this));
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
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
        retryPending = false;
        messageView.setVisibility(View.GONE);
        preferences.edit().putChannelNumber(index).commit();
        channelAdapter.currentChannel = channel;
        channelAdapter.notifyDataSetChanged();
        channelList.setSelection(index);
        handler.removeCallbacks(startPlayback);
        videoView.setVideoURI(Uri.parse(channel.getUrl()));
        updateOverlay();
        if (programsDialog != null && programsDialog.isAdded()) {
            programsDialog.updateChannel(channel.getName(), channel.getId());
        }
        refreshDebugInfo();
        ready = true;
    }

    /**
     * Plays the tapped row (pendingIndex) or else the row the D-pad selected, unless it plays
     * already.
     */
    void playSelected() {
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
            overlayChannel.setText((currentIndex + 1) + ". " + channel.getName());
            getEpgImage(this, channel.getId());
        }
    }

    /**
     * Hides the system bars again once they show.
     */
    void updateUiVisibility() {
        if ((systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            getWindow().getDecorView().setSystemUiVisibility(0x706 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    void refreshDebugInfo() {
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
                        finishing = true;
                        handler.post(new PlayerActivity$5(PlayerActivity.this));
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        dialog.setOnShowListener(new PlayerActivity$25(this, dialog));
        dialog.show();
    }

    void showSettingsDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_settings);
        SettingsDialogListener listener = new SettingsDialogListener(dialog, this);
        ((TextView) dialog.findViewById(R.id.settingsDialogVersion)).setText(AppPreferences.getDisplayName());
        ((TextView) dialog.findViewById(R.id.settingsDialogActivationCode)).setText("Activation code: " + preferences.getActivationCode());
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
        channelAdapter.channels = AppConfig.instance.channelGroups.get(group);
        channelAdapter.notifyDataSetChanged();
        currentIndex = channelAdapter.channels.indexOf(channelAdapter.currentChannel);
        if (currentIndex < 0) {
            playChannel(0);
        } else {
            preferences.edit().putChannelNumber(currentIndex).commit();
            channelList.setSelection(currentIndex);
        }
        updateOverlay();
    }

    /**
     * Does what a ChannelMenuItem of the channel options dialog names.
     */
    public void onChannelOption(int itemId, Channel channel) {
        List<Channel> favorites = AppConfig.instance.channelGroups.get(AppConfig.FAVORITES);
        switch (itemId) {
            case ChannelMenuItem.ADD_FAVORITE:
            case ChannelMenuItem.REMOVE_FAVORITE:
                if (itemId == ChannelMenuItem.ADD_FAVORITE) {
                    favorites.add(channel);
                } else {
                    favorites.remove(channel);
                }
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
            default:
                preferences.sharedPreferences.edit().putBoolean(AppPreferences.viewModeGrid, itemId == ChannelMenuItem.GRID_VIEW).commit();
                channelList.setViewMode(itemId == ChannelMenuItem.GRID_VIEW ? 1 : 0);
                break;
        }
    }

    @Override
    public void onMenuItemClicked(int id) {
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
        if (!channelAdapter.channels.contains(channel)) {
            showGroup(AppConfig.ALL_CHANNELS);
        }
        playChannel(channelAdapter.channels.indexOf(channel));
    }

    @Override
    public void onActivate(String activationKey) {
        preferences.edit().putString("activation_code", activationKey, true);
        playChannel(currentIndex);
    }

    @Override
    public void onRetry() {
        playChannel(currentIndex);
    }

    @Override
    public void onProgress(int percentComplete) {
        overlayProgram.setText("Loading guide: " + percentComplete + " channels");
    }

    @Override
    public void onLoaded(LoadResult result) {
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
        progressBar.setMax(Math.max(videoView.getDuration(), 0));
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
        handler.postDelayed(new PlayerActivity$6(this), RETRY_DELAY_MILLIS);
        return true;
    }
}
