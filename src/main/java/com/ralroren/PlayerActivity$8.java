package com.ralroren;

import android.view.View;
import android.widget.AdapterView;

final class PlayerActivity$8 implements AdapterView.OnItemSelectedListener {
    final PlayerActivity activity;

    PlayerActivity$8(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // The index is recorded even before the activity is ready; it is only played once ready is
        // true.
        PlayerActivity.selectedIndex = i;
        if (this.activity.ready) {
            this.activity.playSelected();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
