/*
 * Serves the user channel for Flutter. It covers fetching and syncing the user (delegated to
 * GetUser and SyncUser), signing out, WeChat login or binding through LoginUtil, and opening the
 * address picker page. Sign-out clears all Hawk storage but first saves and then restores
 * "flutter_pact_mark" and "kangPageName" in two fields, so those two values survive. The WeChat
 * flows answer the call with 0 at once. The real result comes later as a channel call named after
 * the original method, carrying either a number status or server data. Every such callback checks
 * that channel is still set, because detaching clears it.
 */
package com.peltatix.kang.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alnorio.manager.ActivityManager;
import com.google.gson.internal.LinkedTreeMap;
import com.peltatix.kang.activity.DialogActivity;
import com.peltatix.kang.activity.FlutterContainerActivity;
import com.peltatix.kang.activity.Html5Activity;
import com.peltatix.kang.entity.Token;
import com.peltatix.kang.entity.User;
import com.peltatix.kang.okhttp.KangCallback;
import com.peltatix.kang.okhttp.KangHttpUtils;
import com.peltatix.kang.plugin.extension.GetUser;
import com.peltatix.kang.plugin.extension.SyncUser;
import com.dalsara.share.LoginUtil;
import com.dalsara.share.login.LoginListener;
import com.orhanobut.hawk.Hawk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户相关信息压的plugin
 */
public class UserPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Must match the channel name used on the Dart side.
     */
    public static final String CHANNEL = "com.peltatix.kang/user";
    private MethodChannel channel;

    private Activity activity;
    /**
     * Holds a stored value only between hawkBeforttDelete and hawkAfterDelete during sign-out.
     */
    private String pact_mark;
    private String kangPageName;

    public UserPlugin(Activity activity) {
        this.activity = activity;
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
        // GetUser and SyncUser receive the raw arguments and the result, so replying is up to
        // them.
        if ("getUser".equals(call.method)) {
            // Android 获取用户的信息
            new GetUser(activity, call.arguments, result).run();
        } else if ("syncUser".equals(call.method)) {
            new SyncUser(activity, call.arguments, result).run();
        } else if ("signOut".equals(call.method)) { // 退出登录
            // Inside DialogActivity, sign-out only finishes every activity except
            // FlutterContainerActivity and leaves storage alone.
            if (activity instanceof DialogActivity) {
                ActivityManager.getInstance().finishAllActivityByWhitelist(FlutterContainerActivity.class);
            } else {
                // The order matters: the two keys are read before deleteAll and written back after
                // it. Reversing the steps would lose them.
                hawkBeforttDelete();
                Hawk.deleteAll();
                hawkAfterDelete();
                // 退出网络通讯的相关信息清空
                Token.getInstance().clear();
                User.clear();
                ResultCatcher.success(result, 0);
            }
        } else if ("wxBinding".equals(call.method) || "wxSign".equals(call.method)) { // 微信绑定
            // Both names share one login flow; the method name decides the follow-up and names the
            // later channel callback.
            wxBinding(result, call.method);
        } else if ("selectAddress".equals(call.method)) {
            Intent intent = new Intent(activity, Html5Activity.class);
            // SINGLE_TOP reuses an Html5Activity already at the top of the task instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The "address" extra is added only when the argument's string form is non-empty.
            if (null != call.arguments && StringUtils.isNotEmpty(call.arguments.toString())) {
                intent.putExtra("address", call.arguments.toString());
            }
            activity.startActivity(intent);
            // Sets the slide transition for the page just started.
            activity.overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            ResultCatcher.success(result, 0);
        } else {
            result.notImplemented();
        }

    }

    /**
     * Copies the two kept values into fields; it must run before Hawk.deleteAll.
     */
    public void hawkBeforttDelete() {
        pact_mark = Hawk.get("flutter_pact_mark");
        kangPageName = Hawk.get("kangPageName");

    }

    /**
     * Writes back whatever hawkBeforttDelete read.
     */
    public void hawkAfterDelete() {

        Hawk.put("flutter_pact_mark", pact_mark);
        Hawk.put("kangPageName", kangPageName);
    }

    // 微信登录
    private void wxBinding(final MethodChannel.Result result, final String wxState) {
        // The call is answered before login starts; callers must listen for the wxSign or
        // wxBinding channel call to get the result.
        ResultCatcher.success(result, 0);

        LoginUtil.login(activity, LoginUtil.WX, new LoginListener() {
            /**
             * 登录成功回调
             * @param response 第三方平台返回的数据
             */
            @Override
            public void loginSuccess(String response) {

                // The login response is handed on as the code for the server request.
                if ("wxSign".equals(wxState)) { // 微信登录
                    onSignWx(response);
                } else if ("wxBinding".equals(wxState)) { // 微信绑定
                    onBindingWX(response);
                }
            }

            /**
             * 登录失败回调
             * @param errorCode 错误码
             */
            @Override
            public void loginFailure(int errorCode) {
                // Failure forwards LoginUtil's error code under the original method name; cancel
                // sends -2.
                if (channel != null)
                    channel.invokeMethod(wxState, errorCode);
            }

            /**
             * 登录取消
             */
            @Override
            public void loginCancel() {
                if (channel != null)
                    channel.invokeMethod(wxState, -2);

            }

        });
    }

    /**
     * 绑定微信
     *
     * @param code 微信的code
     */
    private void onBindingWX(String code) {
        // Sends the code to the bind endpoint and forwards the server response to Dart under
        // "wxBinding".
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        KangHttpUtils.post("hxk.bdg.wechat.wecahtbind",
                params,
                new KangCallback() {


                    @Override
                    protected void responseObject(Object response, int id) {
                        super.responseObject(response, id);
                        // The wechat name is stored only when there is a response and the
                        // inherited error flag is not set. The raw response is forwarded to Dart
                        // either way.
                        if (null != response && !error
                        ) {
                            User.getInstance().setWechatName(String.valueOf(response));
                        }
                        if (channel != null)
                            channel.invokeMethod("wxBinding",
                                    response);

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error is reported to Dart as -1.
                        if (channel != null)
                            channel.invokeMethod("wxBinding",
                                    -1);

                    }
                });

    }


    /**
     * 微信登录实现
     *
     * @param code 微信登录返回的code
     */
    private void onSignWx(String code) {

        // Sends the login code to the server. The outcomes map to Dart as 0 or 1 (signed in), a
        // bindKey string, or -1.
        KangHttpUtils.signWx(code, new KangCallback() {
            @Override
            protected Object parseResponseBody(String body) {
                return -1;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (channel != null)
                    channel.invokeMethod("wxSign", -1);
            }

            @Override
            protected void responseMap(LinkedTreeMap map, int id) {
                super.responseMap(map, id);
                // Logs each response key for debugging; the values are not logged.
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    Object o = it.next();
                    Log.d("KangCallback", String.valueOf(o));
                }
                // Signing in needs state, token and secret_key. Token and secret_key must be
                // non-empty as strings, and state must start with "0" or "1". For example, state
                // "1" with a token stores both keys and sends 1.
                if (map.containsKey("state") && map.containsKey("token") && map.containsKey("secret_key")
                        && StringUtils.isNotEmpty(String.valueOf(map.get("token")))
                        && StringUtils.isNotEmpty(String.valueOf(map.get("secret_key")))
                        && (String.valueOf(map.get("state")).startsWith("0") || String.valueOf(map.get("state")).startsWith("1"))
                ) {
                    Hawk.put("flutter_token", String.valueOf(map.get("token")));
                    Hawk.put("flutter_secretKey", String.valueOf(map.get("secret_key")));
                    if (channel != null)
                        channel.invokeMethod("wxSign", String.valueOf(map.get("state")).startsWith("0") ? 0 : 1);
                } else if (map.containsKey("bindKey") && StringUtils.isNotEmpty(String.valueOf(map.get("bindKey")))) {
                    if (channel != null)
                        channel.invokeMethod("wxSign", String.valueOf(map.get("bindKey")));
                } else {
                    // Any other map is reported as -1.
                    if (channel != null)
                        channel.invokeMethod("wxSign", -1);
                }
            }

            @Override
            protected void responseNull(int id) {
                super.responseNull(id);
                if (channel != null)
                    channel.invokeMethod("wxSign", -1);
            }


        });


    }
}
