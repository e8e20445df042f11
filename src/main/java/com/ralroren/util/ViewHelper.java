/*
 * Helpers for views: loading a remote icon into an ImageView, testing for a small screen, setting
 * a left-hand drawable and formatting a programme's time span. Icons download through one shared
 * OkHttpClient whose calls run off the main thread; the decoded bitmap goes back to the view by
 * posting.
 */
package com.ralroren.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.data.reader.epg.model.EpgProgram;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ViewHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Clears the view, then shows the image at url once it has downloaded. An empty or invalid
     * url leaves the view empty.
     */
    public static void loadIcon(Context context, final ImageView view, String url, String title) {
        view.setContentDescription(title);
        // Cleared first so a reused view does not show its previous icon while this one loads.
        view.setImageResource(android.R.color.transparent);
        if (HttpUrl.parse(url) == null) {
            return;
        }
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // decodeStream yields null for undecodable data, which then leaves the view
                // without an image.
                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                // The callback runs on an OkHttp thread, so the bitmap is set through post.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    public static boolean isSmallScreen(Context context) {
        // Masks out the size bits of screenLayout and compares them with SCREENLAYOUT_SIZE_SMALL.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Puts the drawable left of the text.
     */
    public static void setIcon(Context context, int iconRes, TextView view) {
        view.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(iconRes), null, null, null);
    }

    /**
     * "start - end" in the programme's own patterns.
     */
    public static String formatDuration(EpgProgram program) {
        // Uses the shifted times; with HH:mm patterns a programme from 12:00 to 13:00 gives "12:00
        // - 13:00".
        return program.getStart().toString(program.startFormat) + " - " + program.getEnd().toString(program.endFormat);
    }
}
