/*
 * Handles clicks and checkbox changes in PlayerActivity's settings dialog. Taps on the version,
 * activation-code and expiration-date views drive three per-instance countdown counters, and only
 * a full sequence sets the static preActivated flag. The cancel button then turns on
 * debugInfoShown and refreshes the debug view before dismissing. The debug checkbox sets both
 * static flags directly, and the auto-start checkbox saves its state to preferences.
 */
package com.ralroren;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

import com.totalltvcode.box.R;

public final class SettingsDialogListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Dialog dialog;
    private PlayerActivity activity;
    /**
     * Counters start at 4, 1 and 7 in each new listener, so every dialog restarts the sequence,
     * while preActivated and debugInfoShown are static and outlive it.
     */
    private short resetKey;
    private short activationKey;
    private short expirationKey;
    public static boolean preActivated = false;
    public static boolean debugInfoShown = false;

    public SettingsDialogListener(Dialog dialog, PlayerActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
        this.resetKey = (short) 4;
        this.activationKey = (short) 1;
        this.expirationKey = (short) 7;
    }

    /**
     * Example: 4 version taps take resetKey to 0 and one activation tap takes activationKey to 0.
     * Then 7 expiration taps take expirationKey to 0, and the last one sets preActivated true. A
     * fifth version tap would make resetKey -1, so the next activation tap resets all three.
     */
    private void advanceKeySequence(int step) {
        boolean activated = true;
        switch (step) {
            case 0:
                this.resetKey = (short) (this.resetKey - 1);
                new StringBuilder("RESET KEY ").append(this.resetKey);
                break;
            case 1:
                // An activation tap before resetKey is exactly 0 restarts the whole sequence.
                if (this.resetKey != (short) 0) {
                    this.resetKey = (short) 4;
                    this.activationKey = (short) 1;
                    this.expirationKey = (short) 7;
                    new StringBuilder("RESET KEY IS NOT ZERO RESETTING ").append(this.resetKey);
                    break;
                }
                this.activationKey = (short) (this.activationKey - 1);
                new StringBuilder("ACTIVATION_KEY ").append(this.activationKey);
                break;
            case 2:
                // An expiration tap restarts the sequence only when both earlier counters are
                // still non-zero.
                if (!(this.resetKey == (short) 0 || this.activationKey == (short) 0)) {
                    this.resetKey = (short) 4;
                    this.activationKey = (short) 1;
                    this.expirationKey = (short) 7;
                    new StringBuilder("ACTIVATION_KEY & Reset Key are not zero:  ").append(this.resetKey).append(", ").append(this.activationKey);
                    break;
                }
                this.expirationKey = (short) (this.expirationKey - 1);
                new StringBuilder("Expiration key ").append(this.expirationKey);
                // falls through to re-evaluate the pre-activation state
            default:
                // Reached only by falling through from case 2, so preActivated is recomputed on
                // each expiration tap and is true only while all three counters are exactly 0.
                if (!(this.resetKey == (short) 0 && this.activationKey == (short) 0 && this.expirationKey == (short) 0)) {
                    activated = false;
                }
                preActivated = activated;
                new StringBuilder("PRE_ACTIVATED: ").append(preActivated);
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.settingsDialogVersion:
                advanceKeySequence(0);
                return;
            case R.id.settingsDialogActivationCode:
                advanceKeySequence(1);
                return;
            case R.id.settingsDialogExpirationDate:
                advanceKeySequence(2);
                return;
            case R.id.settingsDialogCancelButton:
                if (preActivated) {
                    debugInfoShown = true;
                    this.activity.refreshDebugInfo();
                }
                this.dialog.dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.displayDebugInfoCheckBox:
                debugInfoShown = isChecked;
                preActivated = isChecked;
                if (isChecked) {
                    this.activity.debugInfoView.setVisibility(View.VISIBLE);
                    this.activity.refreshDebugInfo();
                    return;
                }
                this.activity.debugOverlay.reset();
                this.activity.debugInfoView.setVisibility(View.GONE);
                return;
            case R.id.autoStarCheckBox:
                // Writes through the wrapper's raw editor and commits it directly, so
                // PreferencesEditor.commit(), which would null that editor, is not used.
                AppPreferences.PreferencesEditor editor = this.activity.preferences.edit();
                editor.editor.putBoolean("auto_start", isChecked);
                editor.editor.commit();
                return;
            default:
                return;
        }
    }
}
