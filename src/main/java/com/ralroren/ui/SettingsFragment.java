package com.ralroren.ui;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.totalltvcode.box.R;

/**
 * The settings screen, or one of its nested screens when rootKey names it.
 */
public final class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey shows the top screen of R.xml.preferences.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
