/*
 * Shares to QQ through the Tencent SDK. Image shares first write the bitmap to a cache file; rich
 * shares pass title, summary and link. Every share wraps the caller's listener in a fresh
 * QQShareListener held in a field. handleResult later passes the returned intent to the SDK with
 * that wrapper. Plain text is always refused.
 */
package com.dalsara.share.share.instance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalsara.share.share.ShareImageObject;
import com.dalsara.share.share.ShareListener;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;

/**
 * Shares to QQ (1) through the QQ SDK; the answer comes back through the host's
 * onActivityResult.
 */
public class QQShareInstance implements ShareInstance {
    private final Tencent mTencent;
    /**
     * Replaced on each share and cleared by recycle; handleResult uses whichever wrapper is
     * current.
     */
    private QQShareListener mQQShareListener;

    public QQShareInstance(Context context, String appId) {
        // Built on the application context, so the activity is not kept here.
        mTencent = Tencent.createInstance(appId, context.getApplicationContext());
    }

    @Override
    public boolean isInstall(Context activity) {
        try {
            // Installed means the QQ package is known to the package manager;
            // NameNotFoundException means it is not.
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void shareText(int shareTo, String text, Activity activity, ShareListener listener) {
        // Text alone always fails, without contacting QQ.
        listener.shareFailure("QQ不支持纯文本分享");
    }

    @Override
    public void shareImage(int shareTo, ShareImageObject shareImageObject, Activity activity, ShareListener listener) {
        File file;
        try {
            // The bitmap is saved as a JPEG in the external cache. A null bitmap or a failed write
            // surfaces as an IOException whose message goes to the listener.
            file = shareImageObject.saveToCache(activity, "qq_share_");
        } catch (IOException e) {
            listener.shareFailure(e.getMessage());
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        // QQ receives the absolute file path, not a content URI.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.getAbsolutePath());
        share(activity, params, listener);
    }

    @Override
    public void shareMedia(int shareTo, String url, String title, String content, ShareImageObject shareImageObject, Activity activity, ShareListener listener) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        share(activity, params, listener);
    }

    private void share(Activity activity, Bundle params, ShareListener listener) {
        // A new wrapper per share replaces the previous one, so an older share's answer reaches
        // the newest listener.
        mQQShareListener = new QQShareListener(listener);
        mTencent.shareToQQ(activity, params, mQQShareListener);
    }

    @Override
    public void handleResult(Intent data) {
        Tencent.handleResultData(data, mQQShareListener);
    }

    @Override
    public void recycle() {
        mQQShareListener = null;
    }
}
