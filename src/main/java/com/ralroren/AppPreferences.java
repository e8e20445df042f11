/*
 * Wraps the app's default SharedPreferences, loaded from the application context in the
 * constructor. Getters read single settings, several under keys taken from string resources, with
 * fallbacks for missing or unreadable values. Writes go through edit(), which returns a
 * PreferencesEditor holding one SharedPreferences.Editor. Its put methods chain, putString can
 * commit at once, and commit() finishes the batch.
 */
package com.ralroren;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.totalltvcode.box.R;
import com.ralroren.data.AppConfig;
import com.ralroren.ui.components.EpgSeekBarPreference;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class AppPreferences {
    protected Context context;
    public SharedPreferences sharedPreferences;
    /**
     * Static and overwritten by every constructor call, so it stays null until one AppPreferences
     * has been built.
     */
    public static String viewModeGrid;

    public final class PreferencesEditor {
        /**
         * Created once per PreferencesEditor and set to null by commit(), so one instance serves a
         * single batch and must not be written to after committing.
         */
        SharedPreferences.Editor editor = AppPreferences.this.sharedPreferences.edit();

        private PreferencesEditor() {
        }

        public final PreferencesEditor putFavoritesNames(String names, boolean commitNow) {
            putString("serialized_favorites_names", names, commitNow);
            return this;
        }

        public final PreferencesEditor putChannelNumber(int channelNumber) {
            this.editor.putInt("channel_number", channelNumber);
            return this;
        }

        public final PreferencesEditor putCurrentGroup(String group) {
            putString("current_group", group, false);
            return this;
        }

        /**
         * With commitNow true the editor is committed at once, together with anything already
         * queued on it; otherwise the value waits for commit().
         */
        final void putString(String key, String value, boolean commitNow) {
            this.editor.putString(key, value);
            if (commitNow) {
                this.editor.commit();
            }
        }

        public final boolean commit() {
            boolean commit = this.editor.commit();
            this.editor = null;
            return commit;
        }
    }

    public AppPreferences(Context context) {
        this.context = context;
        viewModeGrid = context.getString(R.string.pref_viewModeGrid);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public final boolean isHdmiEventsEnabled() {
        return this.sharedPreferences.getBoolean("hdmi_events", true);
    }

    /**
     * Any read failure, such as the key holding a non-int value, falls back to the same 2500 used
     * for a missing key.
     */
    public final int getBufferTime() {
        try {
            return this.sharedPreferences.getInt(this.context.getString(R.string.pref_bufferTime), 2500);
        } catch (Exception e) {
            return 2500;
        }
    }

    public static String getDisplayName() {
        // Example: with no current AppConfig or an empty display name this yields "Example Player
        // 1.0.1 (4)"; Locale.US keeps the digits ASCII whatever the device locale.
        return AppConfig.current != null && !TextUtils.isEmpty(AppConfig.current.getDisplayName()) ? AppConfig.current.getDisplayName()
                : String.format(Locale.US, "Example Player %s (%d)", "1.0.1", 4);
    }

    public final int getAspectRatio() {
        // The setting is stored as a string and parsed here; unlike getBufferTime, a non-numeric
        // value makes Integer.valueOf throw to the caller.
        return Integer.valueOf(this.sharedPreferences.getString(this.context.getString(R.string.pref_aspectRatio), "0"));
    }

    public final long getEpgTimeShiftMillis() {
        long millis = 0L;
        try {
            // The stored seek-bar int goes through EpgSeekBarPreference.toMinutes and then to
            // milliseconds; any exception leaves 0, the same as no shift.
            millis = TimeUnit.MINUTES.toMillis(EpgSeekBarPreference.toMinutes(this.sharedPreferences.getInt(this.context.getString(R.string.pref_epgTimeShift), 0)));
        } catch (Exception e) {
        }
        return millis;
    }

    public final String getActivationCode() {
        return this.sharedPreferences.getString("activation_code", "N/A");
    }

    public final int getChannelNumber() {
        return this.sharedPreferences.getInt("channel_number", 0);
    }

    public final PreferencesEditor edit() {
        return new PreferencesEditor();
    }
}
