/*
 * Handles the "share" call from Flutter. It decodes the PNG/JPEG bytes in "imageData" into a
 * Bitmap, then either hands it to ShareUtil for one of four targets or saves it to the gallery.
 * The call is answered with 0 at once. The real outcome comes later, as a "share" call back over
 * the same channel carrying shareType and shareResult (1 success, 0 failure or cancel, -1 app not
 * installed). The channel exists only between onAttachedToEngine and onDetachedFromEngine. The
 * Activity passed to the constructor hosts both the share and the gallery save.
 */
package com.peltatix.kang.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltatix.kang.utils.ImagerUtils;
import com.dalsara.share.ShareUtil;
import com.dalsara.share.share.ShareListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 综合分享功能的plugin
 */
public class SharePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Must match the channel name used on the Dart side.
     */
    public static final String CHANNEL = "com.peltatix.kang/share";
    private MethodChannel channel;

    private Activity activity;
    
    public SharePlugin(Activity activity){
        this.activity=activity;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        //注册MethodChannel
        channel = new MethodChannel(
                binding.getBinaryMessenger(),
                CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        //解除注册
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("share".equals(call.method)) {
            // The arguments must be a HashMap holding a non-null "imageData"; anything else gets
            // error code "-1".
            if (null != call.arguments && (call.arguments instanceof HashMap) && ((HashMap) call.arguments).containsKey("imageData") && null != ((HashMap) call.arguments).get("imageData")) {
                // Flutter's standard codec delivers a Dart Uint8List as byte[], so this cast
                // relies on the Dart side sending bytes.
                byte[] bytes = (byte[]) (((HashMap) call.arguments).get("imageData"));
                // BitmapFactory returns null for bytes it cannot decode, and that null is passed
                // on unchanged.
                Bitmap shareImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // String.valueOf turns a missing key into the text "null". A call without
                // shareType therefore falls through to the gallery-save branch.
                String shareType = String.valueOf(((HashMap) call.arguments).get("shareType"));
                String shareText = String.valueOf(((HashMap) call.arguments).get("shareText"));
                initShare(shareImage, shareType, shareText);
                // This reply only confirms the request was accepted; the share result arrives
                // later through channel.invokeMethod.
                result.success(0);


            } else {
                result.error("-1", "参数错误", null);
            }
        } else {
            result.notImplemented();
        }
    }


    /**
     * 初始化分享相关信息
     *
     * @param shareImage 分享图片
     */
    private void initShare(Bitmap shareImage, final String shareType, String shareText) {
        // The listener captures this local copy, so its callbacks use the channel that existed
        // when sharing started even if the field is cleared afterwards.
        final MethodChannel channel = this.channel;
        int type;


        // Codes "01" to "04" select ShareUtil.WX, WX_TIMELINE, WEIBO and QQ. Any other value, for
        // example "05" or "null", saves the image instead.
        if ("01".equals(shareType)) {
            type = ShareUtil.WX;
        } else if ("02".equals(shareType)) {
            type = ShareUtil.WX_TIMELINE;
        } else if ("03".equals(shareType)) {
            type = ShareUtil.WEIBO;
        } else if ("04".equals(shareType)) {
            type = ShareUtil.QQ;
        } else {
            // 保存到手机
            boolean saveResult = ImagerUtils.saveBmp2Gallery(activity, shareImage);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("shareType", shareType);
            // Saving reports 1 or 0 straight away and returns before ShareUtil is reached.
            hashMap.put("shareResult", saveResult ? 1 : 0);
            channel.invokeMethod("share", hashMap);
            return;
        }

        //分享图片
        ShareUtil.shareImage(this.activity, type, shareImage, shareText, new ShareListener() {

            @Override
            public void notInstall(int type) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("shareType", shareType);
                // -1 tells Dart the target app is not installed.
                hashMap.put("shareResult", -1);
                channel.invokeMethod("share", hashMap);
            }

            //分享成功
            @Override
            public void shareSuccess() {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("shareType", shareType);
                hashMap.put("shareResult", 1);
                channel.invokeMethod("share", hashMap);
            }

            //分享失败
            @Override
            public void shareFailure(String errorMsg) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("shareType", shareType);
                hashMap.put("shareResult", 0);
                hashMap.put("shareMessage", errorMsg);
                channel.invokeMethod("share", hashMap);
            }

            //分享取消
            @Override
            public void shareCancel() {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("shareType", shareType);
                hashMap.put("shareResult", 0);
                // A cancel reports 0 like a failure, but without a shareMessage.
                channel.invokeMethod("share", hashMap);
            }
            @Override
            public void shareRequest() {
                // After the default handling, Dart is asked to close via shareResponse.
                super.shareRequest();
                shareResponse();
            }
        });

    }

    private void shareResponse() {
        // Reads the field, not the captured local, so it targets whatever channel is currently
        // attached.
        channel.invokeMethod("close",0);
    }
}
