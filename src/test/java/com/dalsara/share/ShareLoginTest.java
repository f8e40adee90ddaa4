/*
 * Robolectric tests that drive the share and user MethodChannels of a launched
 * FlutterContainerActivity and check what the app sends back to Dart. Other apps are faked by
 * installing packages in the shadow PackageManager. A WeChat reply is replayed through the WeChat
 * SDK's own message channel into WXEntryActivity, while QQ and Weibo replies come back as activity
 * results. Launching, channel calls, waiting and the test server come from AppTestCase.
 */
package com.dalsara.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dalsara.tongue.AppTestCase;
import com.dalsara.tongue.wxapi.WXEntryActivity;
import com.orhanobut.hawk.Hawk;
import com.peltatix.kang.activity.FlutterContainerActivity;
import com.peltatix.kang.entity.User;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

// real image decoding, so that bytes that are no image give no bitmap
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareLoginTest extends AppTestCase {
    private static final String SHARE = "com.peltatix.kang/share";
    private static final String USER = "com.peltatix.kang/user";

    /**
     * Adds a package to the shadow PackageManager. QQ and Weibo are added with no signature,
     * WeChat with the one its SDK checks.
     */
    private static void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signature == null ? null : new Signature[]{signature};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** WeChat as the device has it, signed as the WeChat SDK checks. */
    private static void installWeChat() throws Exception {
        // The expected signature is read from the SDK's private field by reflection, so the
        // installed WeChat passes the SDK's own check.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        install("com.tencent.mm", new Signature((String) field.get(null)));
    }

    /** WeChat answers the app as it does, through the SDK's channel to WXEntryActivity. */
    private static void weChatAnswers(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent[] sent = new Intent[1];
        // A context that reports WeChat's package name and captures startActivity instead of
        // launching, so the intent the SDK builds can be replayed.
        Context weChat = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        // send returns false when it refuses the message, so a broken setup fails here rather than
        // later.
        assertTrue(MMessageActV2.send(weChat, args));
        // from Android 10 on, the SDK sends through a PendingIntent
        Intent answer = sent[0] != null ? sent[0] : shadowOf(app()).getNextStartedActivity();
        // WeChat marks its answers with the open API's token
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup takes WXEntryActivity through create, start and resume with the answer as its
        // intent, as when WeChat opens it.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    /**
     * Expects the immediate value 0. Returns the latest share call's arguments sent to Dart, or
     * null when there is none or it has no shareType.
     */
    private static Map<String, Object> share(FlutterContainerActivity launcher, String type, byte[] image) {
        assertEquals(0, call(launcher, SHARE, "share", map("shareType", type, "shareText", "tongue", "imageData", image)).value);
        MethodCall answer = dart(launcher).lastSent(SHARE, "share");
        return answer == null ? null : answer.argument("shareType") == null ? null : (Map<String, Object>) answer.arguments;
    }

    /**
     * A blank 200 by 200 PNG, so share gets bytes that decode to a real bitmap.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void shareChannelSharesToEachPlatform() throws Exception {
        FlutterContainerActivity launcher = launch();
        // Before any app is installed, types 01 and 04 answer Dart at once with shareResult -1.
        assertEquals(-1, share(launcher, "01", png()).get("shareResult"));
        assertEquals(-1, share(launcher, "04", png()).get("shareResult"));
        assertEquals("-1", call(launcher, SHARE, "share", map()).code);

        installWeChat();
        // before marks where this share's messages begin; the first of them must be a close call.
        int before = dart(launcher).getSent().size();
        share(launcher, "02", png());
        assertEquals("close", dart(launcher).getSent().get(before).call.method);
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // An ERR_OK reply reaches Dart as shareResult 1 for type 02.
        weChatAnswers(resp);
        Map<?, ?> answer = (Map<?, ?>) dart(launcher).lastSent(SHARE, "share").arguments;
        assertEquals("02", answer.get("shareType"));
        assertEquals(1, answer.get("shareResult"));

        install("com.tencent.mobileqq", null);
        share(launcher, "04", png());
        // Type 04 now starts the QQ package for a result. An error reply with detail busy reaches
        // Dart as shareResult 0 and shareMessage busy.
        Intent toQQ = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQQ.getPackage());
        shadowOf(launcher).receiveResult(toQQ, Activity.RESULT_OK, new Intent().putExtra("result", "error").putExtra("error_detail", "busy"));
        answer = (Map<?, ?>) dart(launcher).lastSent(SHARE, "share").arguments;
        assertEquals(0, answer.get("shareResult"));
        assertEquals("busy", answer.get("shareMessage"));

        install("com.sina.weibo", null);
        share(launcher, "03", png());
        Intent toWeibo = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        // Type 03 goes to Weibo for a result, and a cancel without data also gives shareResult 0.
        shadowOf(launcher).receiveResult(toWeibo, Activity.RESULT_CANCELED, null);
        answer = (Map<?, ?>) dart(launcher).lastSent(SHARE, "share").arguments;
        assertEquals("03", answer.get("shareType"));
        assertEquals(0, answer.get("shareResult"));

        // Type 05 gives 1 for a real PNG and 0 for three bytes that are no image.
        assertEquals(1, share(launcher, "05", png()).get("shareResult"));
        assertEquals(0, share(launcher, "05", new byte[]{1, 2, 3}).get("shareResult"));
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void weChatSignInAndBinding() throws Exception {
        FlutterContainerActivity launcher = launch();
        DartExecutor dart = dart(launcher);
        // Without WeChat installed, isWXClient returns -1 and wxSign returns 0 at once, then sends
        // Dart LoginUtil.NOT_INSTALLED.
        assertEquals(-1, call(launcher, "com.peltatix.kang/flutter", "isWXClient", null).value);
        assertEquals(0, call(launcher, USER, "wxSign", null).value);
        assertEquals(LoginUtil.NOT_INSTALLED, dart.lastSent(USER, "wxSign").arguments);

        installWeChat();
        assertEquals(0, call(launcher, "com.peltatix.kang/flutter", "isWXClient", null).value);
        call(launcher, USER, "wxSign", null);
        assertNotNull(shadowOf(app()).getNextStartedActivity());
        weChatAnswers(auth(BaseResp.ErrCode.ERR_OK, "wxcode1"));
        // The result arrives asynchronously, so the test waits. A first sign-in with wxcode1
        // yields a String, used next as the bind key.
        await(() -> dart.lastSent(USER, "wxSign").arguments instanceof String);
        String bindKey = (String) dart.lastSent(USER, "wxSign").arguments;

        // Binding a phone with that key returns 1. The stored flutter_token is then deleted so the
        // next sign-in must store it afresh.
        assertEquals(1, call(launcher, "com.peltatix.kang/http", "bindPhone", map("phone", "13900000010", "verificationCode", "1234", "bindKey", bindKey)).value);
        Hawk.delete("flutter_token");

        call(launcher, USER, "wxSign", null);
        weChatAnswers(auth(BaseResp.ErrCode.ERR_OK, "wxcode1"));
        // The same code now answers 0 and stores that phone's account token, which shows the
        // binding linked the two.
        await(() -> Integer.valueOf(0).equals(dart.lastSent(USER, "wxSign").arguments));
        assertEquals(server.account("13900000010").token, Hawk.get("flutter_token"));

        call(launcher, USER, "wxSign", null);
        weChatAnswers(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        // A cancel needs no wait: -2 has already been sent when weChatAnswers returns.
        assertEquals(-2, dart.lastSent(USER, "wxSign").arguments);

        signIn(launcher, "13900000011");
        // Binding on a signed-in account sends Dart wx_ plus the code, sets the user's WeChat name
        // to that, and records the code on the server account.
        call(launcher, USER, "wxBinding", null);
        weChatAnswers(auth(BaseResp.ErrCode.ERR_OK, "wxcode3"));
        await(() -> "wx_wxcode3".equals(dart.lastSent(USER, "wxBinding").arguments));
        assertEquals("wx_wxcode3", User.getInstance().getWechatName());
        assertEquals("wxcode3", server.account("13900000011").wechat);

        // Moving the base URL to a path under the server makes the binding request fail, which
        // Dart sees as -1. finally restores the URL even if the wait fails.
        System.setProperty("kang.baseUrl", server.baseUrl() + "void/");
        try {
            call(launcher, USER, "wxBinding", null);
            weChatAnswers(auth(BaseResp.ErrCode.ERR_OK, "wxcode4"));
            await(() -> Integer.valueOf(-1).equals(dart.lastSent(USER, "wxBinding").arguments));
        } finally {
            System.setProperty("kang.baseUrl", server.baseUrl());
        }
    }
}
