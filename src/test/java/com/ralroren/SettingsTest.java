/*
 * Checks that the settings screen and the settings dialog change the running player. The first
 * test edits preferences through SettingsActivity while the player is stopped, then restarts it.
 * The others open the dialog with the INFO key and tap its views. Four taps on the version, one on
 * the activation code and seven on the expiration date, in that order and followed by cancel, set
 * the static debugInfoShown flag and show the debug overlay.
 */
package com.ralroren;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SeekBarPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.totalltvcode.box.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        Players.reset();
    }

    @Test
    public void theSettingsScreenChangesWhatThePlayerDoes() throws Exception {
        Players.loadGuide(Players.guide());
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity activity = player.get();
        // The player is paused and stopped before settings open, and restarted afterwards, so it
        // picks up the changed preferences.
        player.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("settings_fragment");
        ((CheckBoxPreference) root.findPreference(settings.getString(R.string.pref_viewModeGrid))).performClick();
        ((SeekBarPreference) root.findPreference(settings.getString(R.string.pref_epgTimeShift))).setValue(2);
        // Opening the nested screen runs a fragment transaction, which must be executed before the
        // playback fragment can be found by its tag.
        root.findPreference("playback_screen").performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        PreferenceFragmentCompat playback = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("playback_screen");
        ((ListPreference) playback.findPreference(settings.getString(R.string.pref_aspectRatio))).setValue("1");
        ((SeekBarPreference) playback.findPreference(settings.getString(R.string.pref_bufferTime))).setValue(1500);

        player.restart().start().resume();
        Players.idle();
        // Grid view mode gives 4 columns, and aspect ratio '1' sizes the video to 320 by 180. A
        // time shift of 2 puts the programme that began an hour before the current hour on the
        // overlay, instead of 'news.one 0'.
        assertEquals(1, activity.channelList.getViewMode());
        assertEquals(4, activity.channelList.getNumColumns());
        assertEquals(320, activity.videoView.getLayoutParams().width);
        assertEquals(180, activity.videoView.getLayoutParams().height);
        assertEquals("news.one -1", activity.overlayProgram.getText().toString());
        assertEquals(1500, activity.preferences.getBufferTime());
    }

    private static Dialog openDialog(PlayerActivity activity) {
        Players.key(activity, KeyEvent.KEYCODE_INFO);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id, int times) {
        for (int i = 0; i < times; i++) {
            dialog.findViewById(id).performClick();
        }
    }

    /**
     * Returns the static flag rather than checking the view, so a failed attempt proves something
     * only while no earlier attempt in the test has succeeded.
     */
    private static boolean unlock(PlayerActivity activity, int version, int code, int expiration) {
        Dialog dialog = openDialog(activity);
        click(dialog, R.id.settingsDialogVersion, version);
        click(dialog, R.id.settingsDialogActivationCode, code);
        click(dialog, R.id.settingsDialogExpirationDate, expiration);
        click(dialog, R.id.settingsDialogCancelButton, 1);
        assertFalse(dialog.isShowing());
        return SettingsDialogListener.debugInfoShown;
    }

    @Test
    public void theKeySequenceOnTheSettingsDialogShowsTheDebugInfo() {
        Players.prefs().edit().putString("activation_code", "ABC").commit();
        PlayerActivity activity = Players.start();
        Dialog dialog = openDialog(activity);
        // The dialog shows the version, and the activation code stored before start.
        assertEquals("TV Box Player 1.0", ((TextView) dialog.findViewById(R.id.settingsDialogVersion)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.settingsDialogActivationCode)).getText().toString().endsWith("ABC"));
        dialog.dismiss();
        assertTrue(unlock(activity, 4, 1, 7));
        assertEquals(View.VISIBLE, activity.debugInfoView.getVisibility());
        String info = activity.debugInfoView.getText().toString();
        // With no other settings stored, the debug text holds the stream address, a 2500 ms
        // buffer, aspect ratio 0, '0 min' and the code.
        for (String part : new String[]{"http://127.0.0.1:8089/live/news1.ts", "2500 ms", "Aspect ratio: 0", "0 min", "ABC"}) {
            assertTrue(info, info.contains(part));
        }
    }

    @Test
    public void aWrongOrderResetsTheKeySequence() {
        PlayerActivity activity = Players.start();
        assertFalse(unlock(activity, 3, 1, 7));
        assertFalse(unlock(activity, 4, 0, 7));
        assertFalse(unlock(activity, 4, 1, 6));
        // An expiration tap between the version and activation taps breaks the order, so the seven
        // expiration taps after it do not unlock.
        Dialog dialog = openDialog(activity);
        click(dialog, R.id.settingsDialogVersion, 4);
        click(dialog, R.id.settingsDialogExpirationDate, 1);
        click(dialog, R.id.settingsDialogActivationCode, 1);
        click(dialog, R.id.settingsDialogExpirationDate, 7);
        click(dialog, R.id.settingsDialogCancelButton, 1);
        assertFalse(SettingsDialogListener.debugInfoShown);
        assertEquals(View.GONE, activity.debugInfoView.getVisibility());
    }

    @Test
    public void theDialogsBoxesToggleDebugInfoAndSaveAutoStart() {
        PlayerActivity activity = Players.start();
        // Checking the debug box shows the debug view with text in it; clearing the box hides the
        // view and empties it.
        Dialog dialog = openDialog(activity);
        ((CheckBox) dialog.findViewById(R.id.displayDebugInfoCheckBox)).setChecked(true);
        assertEquals(View.VISIBLE, activity.debugInfoView.getVisibility());
        assertFalse(activity.debugInfoView.getText().toString().isEmpty());
        ((CheckBox) dialog.findViewById(R.id.displayDebugInfoCheckBox)).setChecked(false);
        assertEquals(View.GONE, activity.debugInfoView.getVisibility());
        assertEquals("", activity.debugInfoView.getText().toString());

        ((CheckBox) dialog.findViewById(R.id.autoStarCheckBox)).setChecked(true);
        // The auto-start box writes auto_start at once, and a freshly opened dialog reads it back
        // as checked.
        assertTrue(Players.prefs().getBoolean("auto_start", false));
        dialog.dismiss();
        assertTrue(((CheckBox) openDialog(activity).findViewById(R.id.autoStarCheckBox)).isChecked());
    }
}
