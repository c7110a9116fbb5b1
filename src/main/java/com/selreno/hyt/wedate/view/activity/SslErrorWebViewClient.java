/*
 * A WebView client that cancels the handler on every SSL error, so the page with the bad
 * certificate does not finish loading.
 */
package com.selreno.hyt.wedate.view.activity;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class SslErrorWebViewClient extends WebViewClient {
    SslErrorWebViewClient() {
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The handler is null-checked before cancel is called on it.
        if (sslErrorHandler != null) {
            sslErrorHandler.cancel();
        }
    }
}
