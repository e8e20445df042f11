package com.ralroren.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Exposed to page JavaScript; calls arrive off the UI thread, so each one is posted to the
 * activity's UI thread.
 */
public final class JsBridge {

    private Activity activity;
    JsBridgeListener listener;


    public JsBridge(final JsBridgeListener listener, final Activity activity) {

        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Activation callback.
     */

    @JavascriptInterface public final void activate(final String key) {
        // The key is handed on unchanged; a null or empty key is not filtered out.
        activity.runOnUiThread(new Runnable() {

            @Override public final void run() {
                // The listener is checked inside the posted task, so clearing it before the task
                // runs drops the call.
                if (listener != null) {
                    listener.onActivate(key);
                }
            }
        });
    }

    /**
     * Retry callback.
     */
    @JavascriptInterface public final void retry() {
        activity.runOnUiThread(new Runnable() {

            @Override public final void run() {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    /**
     * This interface allows our activity to listen for JS callbacks. Using the {@link JsBridgeListener}
     * will allow us to listen and dispatch UI events.
     */
    public interface JsBridgeListener {
        void onActivate(final String activationKey);
        void onRetry();
    }

}
