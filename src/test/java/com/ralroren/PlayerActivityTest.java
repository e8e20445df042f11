/*
 * Tests PlayerActivity end to end under Robolectric: resuming the saved channel, an empty group,
 * zapping by D-pad and by tap in each view mode, focus hand-off and immersive flags, the buffering
 * delay and seeking, error recovery through the message page, the refresh timer and the exit
 * dialog. playing reads the URI the shadow video view was given. advance moves the main looper's
 * clock, so delayed work such as the buffered start or a retry runs on demand.
 */
package com.ralroren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralroren.ui.JsBridge;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Before
    public void setUp() {
        Players.reset();
    }

    private static String playing(PlayerActivity activity) {
        // Null while no URI has been handed to the video view.
        return shadowOf(activity.videoView).getVideoURIString();
    }

    private static void advance(long millis) {
        // Only tasks due within the given time run, so a test can stop just short of a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startResumesTheSavedChannelWithItsProgramme() throws Exception {
        // The guide is loaded before start so the overlay can show a programme; saved index 1
        // selects the second channel, and 'news.world 0' is the programme that began at the
        // current hour.
        Players.loadGuide(Players.guide());
        Players.prefs().edit().putInt("channel_number", 1).commit();
        PlayerActivity activity = Players.start();
        assertEquals(5, activity.channelList.getCount());
        assertTrue(activity.ready);
        assertEquals("http://127.0.0.1:8089/live/news2.ts", playing(activity));
        assertEquals("2. World News", activity.overlayChannel.getText().toString());
        assertEquals("news.world 0", activity.overlayProgram.getText().toString());
    }

    @Test
    public void startWithAnEmptyGroupPlaysNothing() {
        // A group with no channels leaves the list empty and the player not ready; even a
        // selection event at position 0 must not start playback.
        Players.prefs().edit().putString("current_group", "Favorites").commit();
        PlayerActivity activity = Players.start();
        assertEquals(0, activity.channelList.getCount());
        assertFalse(activity.ready);
        assertNull(playing(activity));
        activity.channelList.getOnItemSelectedListener().onItemSelected(activity.channelList, null, 0, 0);
        assertNull(playing(activity));
    }

    @Test
    public void dpadSelectionAndTapsZap() {
        PlayerActivity activity = Players.start();
        // A D-pad selection plays at once, updates the overlay and adapter, and saves the index
        // under channel_number.
        activity.channelList.getOnItemSelectedListener().onItemSelected(activity.channelList, null, 2, 2);
        assertEquals("http://127.0.0.1:8089/live/sports.ts", playing(activity));
        assertEquals("3. Sports Arena", activity.overlayChannel.getText().toString());
        assertEquals(2, Players.prefs().getInt("channel_number", -1));
        assertEquals("Sports Arena", activity.channelAdapter.currentChannel.getName());

        // Tapping the channel already playing hides the list, and DPAD_CENTER brings it back.
        activity.channelList.performItemClick(null, 2, 2);
        assertFalse(activity.channelList.isShown());
        Players.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.channelList.isShown());

        activity.channelList.performItemClick(null, 0, 0);
        assertEquals("http://127.0.0.1:8089/live/news1.ts", playing(activity));
        assertEquals("1. News One", activity.overlayChannel.getText().toString());
        assertTrue(activity.channelList.isShown());

        // In view mode 1, a tap on another channel plays it and also hides the list, unlike the
        // default mode, where the list stays shown.
        activity.channelList.setViewMode(1);
        activity.channelList.performItemClick(null, 1, 1);
        assertEquals("http://127.0.0.1:8089/live/news2.ts", playing(activity));
        assertFalse(activity.channelList.isShown());

        // In touch mode a tap plays directly and leaves pendingIndex at -1.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity.channelList.performItemClick(null, 3, 3);
        assertEquals("http://127.0.0.1:8089/live/kids.ts", playing(activity));
        assertEquals(-1, activity.pendingIndex);
    }

    @Test
    public void dpadRightHandsFocusOnAndSystemBarsHideAgain() {
        PlayerActivity activity = Players.start();
        activity.channelList.requestFocus();
        // The list consumes DPAD_RIGHT and hands focus to the progress bar.
        assertTrue(activity.channelList.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertTrue(activity.progressBar.isFocused());

        View decor = activity.getWindow().getDecorView();
        // Clearing the flags and dispatching the change drives the activity's visibility listener,
        // which must restore the asserted flag set with immersive-sticky.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(0x706 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
    }

    @Test
    public void playbackStartsAfterTheBufferTimeAndTheProgressBarSeeks() {
        // With buffer_time at 4000, playback is held after onPrepared: at 3999 ms the video has
        // not started, and one more millisecond starts it.
        Players.prefs().edit().putInt("buffer_time", 4000).commit();
        PlayerActivity activity = Players.start();
        ShadowVideoView video = shadowOf(activity.videoView);
        video.setDuration(60000);
        video.getOnPreparedListener().onPrepared(null);
        advance(3999);
        assertNotEquals(ShadowVideoView.START, video.getCurrentVideoState());
        advance(1);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // One right press on the progress bar, from position 0 of a 60000 ms stream, seeks to 3000
        // ms.
        activity.progressBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(3000, activity.videoView.getCurrentPosition());
    }

    @Test
    public void aPlaybackErrorShowsTheMessagePageAndRetries() {
        PlayerActivity activity = Players.start();
        MediaPlayer.OnErrorListener errors = shadowOf(activity.videoView).getOnErrorListener();
        JsBridge bridge = (JsBridge) shadowOf(activity.messageView).getJavascriptInterface("Android");

        // The error listener reports the error as handled, shows the message page from the app's
        // assets and flags a retry, which runs after RETRY_DELAY_MILLIS and hides the page.
        assertTrue(errors.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertTrue(activity.retryPending);
        assertEquals(View.VISIBLE, activity.messageView.getVisibility());
        assertEquals("file:///android_asset/activation.html", shadowOf(activity.messageView).getLastLoadedUrl());
        advance(PlayerActivity.RETRY_DELAY_MILLIS);
        assertFalse(activity.retryPending);
        assertEquals(View.GONE, activity.messageView.getVisibility());

        // The page's JavaScript bridge can end the wait early: retry and activate both clear the
        // flag, and activate also stores the code it is given.
        errors.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        bridge.retry();
        Players.idle();
        assertFalse(activity.retryPending);

        errors.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        bridge.activate("KEY-42");
        Players.idle();
        assertFalse(activity.retryPending);
        assertEquals("KEY-42", activity.preferences.getActivationCode());
    }

    @Test
    public void theTimerRetriesOrRefreshesTheGuideAndStopsWhenFinishing() throws Exception {
        PlayerActivity activity = Players.start();
        // The runnable is built on the activity directly and the guide loaded only afterwards, so
        // running it shows it refreshes the overlay from the current guide.
        PlayerActivity.RefreshRunnable timer = new PlayerActivity.RefreshRunnable(activity);
        Players.loadGuide(Players.guide());
        timer.run();
        assertEquals("news.one 0", activity.overlayProgram.getText().toString());

        // With a retry pending, one run of the timer performs it and clears the flag.
        activity.retryPending = true;
        timer.run();
        assertFalse(activity.retryPending);

        // While the static finishing flag is set, neither runnable clears the flag; it is set back
        // here because Players.reset leaves it alone.
        PlayerActivity.finishing = true;
        activity.retryPending = true;
        timer.run();
        new PlayerActivity.RetryRunnable(activity).run();
        assertTrue(activity.retryPending);
        PlayerActivity.finishing = false;
    }

    @Test
    public void backAsksToExitAndOnlyExitFinishes() {
        PlayerActivity activity = Players.start();
        // BACK opens an exit dialog with focus on the negative button; that button only dismisses
        // it, and only the positive button sets finishing and finishes the activity.
        Players.key(activity, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isFocused());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Players.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        Players.key(activity, KeyEvent.KEYCODE_BACK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Players.idle();
        assertTrue(PlayerActivity.finishing);
        assertTrue(activity.isFinishing());
    }
}
