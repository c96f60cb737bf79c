/*
 * Keeps every link a page opens inside the same WebView and tells an optional listener when each
 * page load starts and finishes.
 */
package com.fenvitro.hackernews.libraries;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the url here and returning true keeps navigation in this view instead of handing
        // it to the system.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(callback != null) callback.started();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(callback != null) callback.finished();
    }

    /**
     * Stays null until setCallback is called; the page hooks then skip the listener.
     */
    private WebViewPageLoadCallback callback = null;

    public void setCallback(WebViewPageLoadCallback callback) {
        this.callback = callback;
    }

    public interface WebViewPageLoadCallback{
        void started();
        void finished();
    }
}
