/*
 * Hosts the settings screen full-screen. onCreate puts a SettingsFragment in the content view, and
 * each nested preference screen the user opens replaces it with a new SettingsFragment rooted at
 * that screen. Each replacement goes on the back stack, so Back returns to the parent. Fullscreen
 * flags are applied on create and again on every resume.
 */
package com.ralroren;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;

import com.ralroren.ui.SettingsFragment;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    /**
     * 0x706 combines LAYOUT_FULLSCREEN, LAYOUT_HIDE_NAVIGATION, LAYOUT_STABLE, FULLSCREEN and
     * HIDE_NAVIGATION. D-pad navigation adds IMMERSIVE; every other device gets IMMERSIVE_STICKY.
     */
    private void applyFullscreenFlags() {
        View decorView = getWindow().getDecorView();
        Configuration configuration = getResources().getConfiguration();
        decorView.setSystemUiVisibility(0x706 | (configuration != null && configuration.navigation == Configuration.NAVIGATION_DPAD
                ? View.SYSTEM_UI_FLAG_IMMERSIVE : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (bundle == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("settings_fragment");
            if (fragment == null) {
                fragment = new SettingsFragment();
            }
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, fragment, "settings_fragment");
            transaction.commit();
        }
        applyFullscreenFlags();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume, since returning to the activity can bring the system bars
        // back.
        applyFullscreenFlags();
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        // ARG_PREFERENCE_ROOT makes the new fragment show only the chosen screen; its key also
        // serves as the fragment tag and back-stack name.
        bundle.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        settingsFragment.setArguments(bundle);
        transaction.replace(android.R.id.content, settingsFragment, preferenceScreen.getKey());
        transaction.addToBackStack(preferenceScreen.getKey());
        transaction.commit();
        // Returning true tells PreferenceFragmentCompat the activity handled the navigation.
        return true;
    }
}
