/*
 * Callbacks the web clients make to the screen showing the page: progress, page load events,
 * errors, and swapping the web view for a full-screen video view.
 */
package com.peltatix.kang.weigth.webconfig;

import android.view.View;

/**
 * What the web clients tell the page's screen.
 */
public interface IWebPageView {
    void showWebView();

    void hindProgressBar();

    void showVideoFullView();

    void hindWebView();

    void startProgress(int newProgress);

    void fullViewAddView(View view);

    void hindVideoFullView();

    void onPageStarted();

    void onPageFinished(String url);

    void onReceivedError(String url);

    void addImageClickListener();
}
