/*
 * Per-platform sharing contract: check that the app is installed, then share text, an image or a
 * link-style media item to a shareTo target. Results go to the ShareListener; handleResult takes
 * the returned Intent, and recycle releases resources.
 */
package com.dalsara.share.share.instance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalsara.share.share.ShareImageObject;
import com.dalsara.share.share.ShareListener;

public interface ShareInstance {

    /**
     * 是否安装App
     */
    boolean isInstall(Context activity);

    /**
     * 分享文字
     */
    void shareText(int shareTo, String text, Activity activity, final ShareListener listener);

    /**
     * 分享图片
     */
    void shareImage(int shareTo, ShareImageObject shareImageObject, Activity activity, final ShareListener listener);

    /**
     * 分享多媒体
     */
    void shareMedia(int shareTo, String url, String title, String content, ShareImageObject shareImageObject, Activity activity, final ShareListener listener);

    /**
     * 回调处理
     */
    void handleResult(Intent data);

    /**
     * 回收
     */
    void recycle();

}
