/*
 * Picks a platform handler from the platform code, checks that its app is installed and starts an
 * image share. The handler stays in a static field until the next share or recycle. That way the
 * answer, which comes back through WXEntryActivity or the host's onActivityResult, reaches it via
 * handleResult. The listener hears notInstall or shareRequest first, then success, cancel or
 * failure from the handler.
 */
package com.dalsara.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalsara.share.share.ShareImageObject;
import com.dalsara.share.share.ShareListener;
import com.dalsara.share.share.instance.QQShareInstance;
import com.dalsara.share.share.instance.ShareInstance;
import com.dalsara.share.share.instance.WeiboShareInstance;
import com.dalsara.share.share.instance.WxShareInstance;

/**
 * Shares to platform 1 QQ, 3 WeChat friends, 4 WeChat moments or 5 Weibo.
 */
public class ShareUtil {
    public static final int QQ = 1;
    public static final int WX = 3;
    public static final int WX_TIMELINE = 4;
    public static final int WEIBO = 5;

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static ShareInstance mShareInstance;

    /**
     * An unknown platform code also ends in notInstall, because newInstance returns null for it.
     */
    public static void shareImage(Activity activity, int platform, Bitmap bitmap, String text, ShareListener listener) {
        ShareInstance instance = newInstance(activity, platform);
        if (instance == null || !instance.isInstall(activity)) {
            listener.notInstall(platform);
            return;
        }
        recycle();
        mShareInstance = instance;
        // shareRequest is called before the platform is asked, so the listener can show progress
        // before any answer arrives.
        listener.shareRequest();
        instance.shareImage(platform, new ShareImageObject(bitmap), activity, listener);
    }

    private static ShareInstance newInstance(Activity activity, int platform) {
        switch (platform) {
            case QQ:
                return new QQShareInstance(activity, QQ_APP_ID);
            case WX:
            // Friends and moments share one handler. WxShareInstance picks the WeChat scene from
            // the platform code passed to shareImage.
            case WX_TIMELINE:
                return new WxShareInstance(activity, WX_APP_ID);
            case WEIBO:
                return new WeiboShareInstance();
            default:
                return null;
        }
    }

    /**
     * The platform's answer, from WXEntryActivity or from the host's onActivityResult; a
     * cancelled result comes as null data.
     */
    public static void handleResult(Intent data) {
        if (mShareInstance != null) {
            mShareInstance.handleResult(data);
        }
    }

    public static void handleResult(int resultCode, Intent data) {
        // Maps an activity result to the data convention. RESULT_OK with null data becomes an
        // empty Intent, so it still counts as success; any other result code becomes null, a
        // cancel, even when data is present.
        handleResult(resultCode == Activity.RESULT_OK ? (data == null ? new Intent() : data) : null);
    }

    /**
     * Detaches or clears the held handler's listener, then forgets it, so later answers are
     * ignored.
     */
    public static void recycle() {
        if (mShareInstance != null) {
            mShareInstance.recycle();
            mShareInstance = null;
        }
    }
}
