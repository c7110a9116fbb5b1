/*
 * Shows a web page whose address comes from the "HTTP_CONNECT_URL" extra. The WebView has
 * JavaScript, zoom and overview layout turned on, a title bar filled from the page title, and a
 * progress bar that hides at 100. The back control closes the screen and the refresh control
 * reloads the page. initData reads the URL and closes the screen when it is missing or empty, and
 * initViews sets up the WebView and loads that URL. onDestroy stops the WebView, clears its cache
 * and history, and destroys it. Views are looked up through findViewCached, which keeps found
 * views in a map.
 */
package com.selreno.hyt.wedate.view.activity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;

import java.util.HashMap;

public final class WebPageActivity extends BaseActivity {
    private HashMap viewCache;
    private String url = "";
    /**
     * Returning true marks each navigation as handled after loading it into the same WebView, so
     * links open inside this screen rather than being handed elsewhere.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            ((WebView) WebPageActivity.this.findViewCached(R.id.web_webview)).loadUrl(str);
            return true;
        }
    };

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        setStatusBarMode();
        if (getIntent() == null) {
            finish();
            return;
        }
        String stringExtra = getIntent().getStringExtra("HTTP_CONNECT_URL");
        // A missing extra becomes "", so the single length check below covers both the null case
        // and the empty case.
        this.url = stringExtra == null ? "" : stringExtra;
        if (this.url.length() == 0) {
            finish();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        ProgressBar progressBar = (ProgressBar) findViewCached(R.id.progress);
        // WebChromeClient reports progress from 0 to 100, which matches this maximum.
        progressBar.setMax(100);
        ((ConstraintLayout) findViewCached(R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebPageActivity.this.finish();
            }
        });
        ((TextView) findViewCached(R.id.tv_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((WebView) WebPageActivity.this.findViewCached(R.id.web_webview)).reload();
            }
        });
        WebView webView = (WebView) findViewCached(R.id.web_webview);
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            // App cache is turned off; the other settings enable scripts, zoom, script-opened
            // windows and wide-viewport overview layout.
            settings.setAppCacheEnabled(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        WebView webView2 = (WebView) findViewCached(R.id.web_webview);
        if (webView2 != null) {
            webView2.setWebViewClient(new SslErrorWebViewClient());
        }
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView3, String str) {
                super.onReceivedTitle(webView3, str);
                TextView textView = (TextView) WebPageActivity.this.findViewCached(R.id.tv_title);
                textView.setText(str);
            }

            @Override
            public void onProgressChanged(WebView webView3, int i) {
                ProgressBar progressBar = (ProgressBar) WebPageActivity.this.findViewCached(R.id.progress);
                progressBar.setProgress(i);
                ProgressBar progressBar2 = (ProgressBar) WebPageActivity.this.findViewCached(R.id.progress);
                progressBar2.setVisibility(View.VISIBLE);
                if (i == 100) {
                    ProgressBar progressBar3 = (ProgressBar) WebPageActivity.this.findViewCached(R.id.progress);
                    progressBar3.setVisibility(View.GONE);
                }
                super.onProgressChanged(webView3, i);
            }
        };
        ((WebView) findViewCached(R.id.web_webview)).setWebChromeClient(webChromeClient);
        ((WebView) findViewCached(R.id.web_webview)).setWebViewClient(this.webViewClient);
        ((WebView) findViewCached(R.id.web_webview)).loadUrl(this.url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading is stopped and the view paused before cache, history and child views are
        // cleared. destroy comes last because the WebView must not be used after it.
        if ((WebView) findViewCached(R.id.web_webview) != null) {
            ((WebView) findViewCached(R.id.web_webview)).stopLoading();
            ((WebView) findViewCached(R.id.web_webview)).onPause();
            ((WebView) findViewCached(R.id.web_webview)).clearCache(true);
            ((WebView) findViewCached(R.id.web_webview)).clearHistory();
            ((WebView) findViewCached(R.id.web_webview)).removeAllViews();
            ((WebView) findViewCached(R.id.web_webview)).destroyDrawingCache();
            ((WebView) findViewCached(R.id.web_webview)).removeAllViews();
            ((WebView) findViewCached(R.id.web_webview)).destroy();
        }
    }

    @Override
    protected int getLayoutId() {
        return com.selreno.hyt.wedate.R.layout.activity_web_page;
    }

    @Override
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
