package com.ralroren.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Overrides the default WebViewClient action when loading URLs so that no
 * URL navigation is loaded.
 */
public final class UrlBlockingWebViewClient extends WebViewClient {

    /**
     * Returning true cancels every navigation the page starts; the loadUrl calls made by the app
     * itself are not affected.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        // prevent any urls from getting loaded
        return true;
    }

}
