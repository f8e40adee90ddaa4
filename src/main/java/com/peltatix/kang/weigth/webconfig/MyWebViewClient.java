/*
 * Forwards WebView load events to an IWebPageView: page start, page finish with the progress bar
 * hidden first, and load errors with the failing url.
 */
package com.peltatix.kang.weigth.webconfig;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands page started, finished and error on to the page's screen.
 */
public class MyWebViewClient extends WebViewClient {
    private final IWebPageView mIWebPageView;

    public MyWebViewClient(IWebPageView mIWebPageView) {
        this.mIWebPageView = mIWebPageView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mIWebPageView.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mIWebPageView.hindProgressBar();
        mIWebPageView.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This is the deprecated overload that WebView uses for errors of the main page;
        // failingUrl is passed on unchanged.
        super.onReceivedError(view, errorCode, description, failingUrl);
        mIWebPageView.onReceivedError(failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors of subresources such as images or scripts are ignored; only a failure of the page
        // itself reaches the screen.
        if (request.isForMainFrame()) {
            mIWebPageView.onReceivedError(request.getUrl().toString());
        }
    }
}
