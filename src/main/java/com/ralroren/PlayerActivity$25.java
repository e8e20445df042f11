package com.ralroren;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

final class PlayerActivity$25 implements DialogInterface.OnShowListener {
    final PlayerActivity activity;
    final AlertDialog dialog;

    PlayerActivity$25(PlayerActivity playerActivity, AlertDialog alertDialog) {
        this.activity = playerActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // -2 is DialogInterface.BUTTON_NEGATIVE. Focusing it on show makes the negative button the
        // default target for a D-pad confirm.
        Button button = this.dialog.getButton(-2);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.requestFocus();
    }
}
