/*
 * Reports page progress to its Html5Activity and keeps two kinds of pending state: the full-screen
 * video view with its callback, and the callback of an open file chooser. onShowCustomView swaps
 * the web view for the video in landscape, and onHideCustomView reverses it in portrait. The
 * choosers start an image picker for a result; the activity must hand that result to
 * mUploadMessage or mUploadMessageForAndroid5, which answer the page once and drop the callback.
 */
package com.peltatix.kang.weigth.webconfig;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.peltatix.kang.activity.Html5Activity;

/**
 * Progress, full-screen video and the file chooser of the page.
 */
public class MyWebChromeClient extends WebChromeClient {
    /**
     * Request codes for the two chooser kinds, so a result can be matched to the callback that
     * waits for it.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    private final Html5Activity mActivity;
    private final IWebPageView mIWebPageView;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private View mXCustomView;
    private CustomViewCallback mXCustomViewCallback;

    public MyWebChromeClient(Html5Activity activity) {
        mActivity = activity;
        mIWebPageView = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        mIWebPageView.startProgress(newProgress);
    }

    // 播放网络视频时全屏
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // While one video is full screen, a second is refused by hiding it at once; the first view
        // and its callback stay.
        if (mXCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mIWebPageView.hindWebView();
        mIWebPageView.fullViewAddView(view);
        mXCustomView = view;
        mXCustomViewCallback = callback;
        mIWebPageView.showVideoFullView();
    }

    // 视频播放退出全屏
    @Override
    public void onHideCustomView() {
        if (mXCustomView == null) {
            return;
        }
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mXCustomView.setVisibility(View.GONE);
        if (mActivity.getVideoFullView() != null) {
            mActivity.getVideoFullView().removeView(mXCustomView);
        }
        mXCustomView = null;
        mIWebPageView.hindVideoFullView();
        mXCustomViewCallback.onCustomViewHidden();
        mIWebPageView.showWebView();
    }

    public boolean inCustomView() {
        return mXCustomView != null;
    }

    // For Android < 5.0
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // A newer chooser replaces a callback still waiting here without answering it.
        mUploadMessage = uploadMsg;
        mActivity.startActivityForResult(Intent.createChooser(pickIntent(), "文件选择"), FILECHOOSER_RESULTCODE);
    }

    // For Android >= 5.0
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mUploadMessageForAndroid5 = filePathCallback;
        mActivity.startActivityForResult(Intent.createChooser(pickIntent(), "文件选择"), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        // Returning true tells WebView this callback will be answered, which
        // mUploadMessageForAndroid5 does.
        return true;
    }

    private Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered, whatever accept type the page asked for.
        intent.setType("image/*");
        return intent;
    }

    /**
     * The picked uri, or null on cancel, to the page's callback.
     */
    public void mUploadMessage(Intent intent, int resultCode) {
        if (mUploadMessage == null) {
            return;
        }
        // A cancel, a failed result or a missing intent all give null, so the page still gets an
        // answer.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }

    public void mUploadMessageForAndroid5(Intent intent, int resultCode) {
        if (mUploadMessageForAndroid5 == null) {
            return;
        }
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        // The newer callback takes an array. One picked uri becomes a one-element array, while a
        // cancel sends null rather than an empty array.
        mUploadMessageForAndroid5.onReceiveValue(result == null ? null : new Uri[]{result});
        mUploadMessageForAndroid5 = null;
    }
}
