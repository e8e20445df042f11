/*
 * Lays out items in one vertical scrolling list with LinearLayoutManager's defaults, adding no
 * behaviour of its own.
 */
package com.ralroren.ui.components;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical layout of the search results.
 */
public final class AnimatedLinaerLayoutManager extends LinearLayoutManager {
    public AnimatedLinaerLayoutManager(Context context) {
        super(context);
    }
}
