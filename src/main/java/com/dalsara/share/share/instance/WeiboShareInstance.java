/*
 * Shares to Weibo with a plain ACTION_SEND intent bound to the Weibo package and started for a
 * result. The listener is held until handleResult turns the returned data into success or cancel,
 * or until recycle. Text is sent as EXTRA_TEXT. Images are written to the cache and passed as a
 * FileProvider content URI. Rich shares become one line of text.
 */
package com.dalsara.share.share.instance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalsara.share.share.ShareImageObject;
import com.dalsara.share.share.ShareListener;

import java.io.File;
import java.io.IOException;

/**
 * Shares to Weibo (5) with a plain Android share intent to the Weibo app; its result comes back
 * through the host's onActivityResult.
 */
public class WeiboShareInstance implements ShareInstance {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    /**
     * Request code passed to startActivityForResult; the host's onActivityResult must recognise it
     * to pass the result on to ShareUtil.
     */
    public static final int REQUEST_WEIBO_SHARE = 0x5b0;

    private ShareListener mListener;

    @Override
    public boolean isInstall(Context activity) {
        try {
            // Installed means the Weibo package is known to the package manager.
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void shareText(int shareTo, String text, Activity activity, ShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        send(intent, activity, listener);
    }

    @Override
    public void shareImage(int shareTo, ShareImageObject shareImageObject, Activity activity, ShareListener listener) {
        File file;
        try {
            file = shareImageObject.saveToCache(activity, "weibo_share_");
        } catch (IOException e) {
            listener.shareFailure(e.getMessage());
            return;
        }
        // The authority is the app's package name plus ".fileprovider". FileProvider throws
        // IllegalArgumentException if no provider with that authority covers the cache directory.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The flag lets Weibo read the content URI without its own storage access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(intent, activity, listener);
    }

    @Override
    public void shareMedia(int shareTo, String url, String title, String content, ShareImageObject shareImageObject, Activity activity, ShareListener listener) {
        // Joined with single spaces, e.g. title "A", content "B", url "u" give "A B u". A null
        // part appears as "null" through string concatenation.
        shareText(shareTo, title + " " + content + " " + url, activity, listener);
    }

    private void send(Intent intent, Activity activity, ShareListener listener) {
        mListener = listener;
        // Restricting the intent to Weibo skips the system chooser. If Weibo cannot take it,
        // startActivityForResult throws ActivityNotFoundException, reported below.
        intent.setPackage(WEIBO_PACKAGE);
        try {
            activity.startActivityForResult(intent, REQUEST_WEIBO_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.shareFailure(e.getMessage());
        }
    }

    /**
     * Null data is a cancelled share.
     */
    @Override
    public void handleResult(Intent data) {
        // An answer with no held listener, after recycle or a previous answer, is ignored.
        if (mListener == null) {
            return;
        }
        if (data == null) {
            mListener.shareCancel();
        } else {
            mListener.shareSuccess();
        }
        // Cleared after one answer, so each share reports once.
        mListener = null;
    }

    @Override
    public void recycle() {
        mListener = null;
    }
}
