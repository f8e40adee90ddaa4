/*
 * Shares text, images or web pages to WeChat friends or moments through the WeChat open SDK. Each
 * share builds a WXMediaMessage and stores the listener. send then wraps the message in a request
 * whose scene comes from the platform code. WeChat answers out of process, and WXEntryActivity
 * passes that intent through ShareUtil.handleResult to handleResult. There onResp maps the error
 * code to the listener. recycle detaches the SDK object.
 */
package com.dalsara.share.share.instance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalsara.share.ShareUtil;
import com.dalsara.share.share.ShareImageObject;
import com.dalsara.share.share.ShareListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to WeChat friends (3) or moments (4) through the WeChat open SDK; the answer comes back
 * through WXEntryActivity.
 */
public class WxShareInstance implements ShareInstance {
    /**
     * Thumbnail edge in pixels; thumbnails are scaled to THUMB_SIZE by THUMB_SIZE.
     */
    private static final int THUMB_SIZE = 150;

    private final IWXAPI mIWXAPI;
    private ShareListener mListener;

    public WxShareInstance(Context context, String appId) {
        // Built on the application context with signature checking on, and registered with the
        // given app id.
        mIWXAPI = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        mIWXAPI.registerApp(appId);
    }

    @Override
    public boolean isInstall(Context activity) {
        return mIWXAPI.isWXAppInstalled();
    }

    @Override
    public void shareText(int shareTo, String text, Activity activity, ShareListener listener) {
        // The text doubles as the message description.
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
        message.description = text;
        send(shareTo, "text", message, listener);
    }

    @Override
    public void shareImage(int shareTo, ShareImageObject shareImageObject, Activity activity, ShareListener listener) {
        Bitmap bitmap = shareImageObject.getBitmap();
        // A null bitmap fails here, before anything is sent to WeChat.
        if (bitmap == null) {
            listener.shareFailure("图片为空");
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        // The bitmap is scaled to a square without keeping its aspect ratio, e.g. 300 by 600
        // becomes 150 by 150.
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send(shareTo, "img", message, listener);
    }

    @Override
    public void shareMedia(int shareTo, String url, String title, String content, ShareImageObject shareImageObject, Activity activity, ShareListener listener) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = content;
        // The thumbnail is optional; without a bitmap the web page is sent with none.
        if (shareImageObject != null && shareImageObject.getBitmap() != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(shareImageObject.getBitmap(), THUMB_SIZE, THUMB_SIZE, true));
        }
        send(shareTo, "webpage", message, listener);
    }

    private void send(int shareTo, String type, WXMediaMessage message, ShareListener listener) {
        // Stored before sending, so handleResult can report to this share's listener.
        mListener = listener;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the current time in milliseconds, e.g. "img"
        // plus the millisecond count.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        // Only WX_TIMELINE selects moments; any other code, including WX, sends to a chat session.
        req.scene = shareTo == ShareUtil.WX_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq returning false means WeChat never got the request, so failure is reported now.
        // Otherwise the answer comes through handleResult.
        if (!mIWXAPI.sendReq(req)) {
            listener.shareFailure("微信分享请求失败");
        }
    }

    @Override
    public void handleResult(Intent data) {
        mIWXAPI.handleIntent(data, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp baseResp) {
                // Only SendMessageToWX responses are handled; auth answers and answers with no
                // listener are ignored.
                if (mListener == null || !(baseResp instanceof SendMessageToWX.Resp)) {
                    return;
                }
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    mListener.shareSuccess();
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    mListener.shareCancel();
                } else {
                    // Without an error string, the error code itself becomes the message, e.g. -5
                    // gives "-5".
                    mListener.shareFailure(baseResp.errStr == null ? String.valueOf(baseResp.errCode) : baseResp.errStr);
                }
            }
        });
    }

    @Override
    public void recycle() {
        // Releases the SDK object's hold on the context.
        mIWXAPI.detach();
    }
}
