/*
 * Posts the Flutter call's HashMap arguments through KangHttpUtils under this extension's method
 * name and answers the MethodChannel result. A server sub-code gives an error with that code and
 * message; a response gives success 0 after clearing the user's WeChat name; a failure gives an
 * error whose code is the request id. Arguments of any other type get success -1 without a
 * request.
 */
package com.peltatix.kang.plugin.extension;

import android.app.Activity;

import com.peltatix.kang.entity.HttpParams;
import com.peltatix.kang.entity.User;
import com.peltatix.kang.okhttp.KangCallback;
import com.peltatix.kang.okhttp.KangHttpUtils;
import com.peltatix.kang.plugin.PluginExtension;
import com.peltatix.kang.plugin.ResultCatcher;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Flutter plugin call that unbinds WeChat, then clears the local User's WeChat name.
 */
public class WxUnbind extends PluginExtension {
    public WxUnbind(Activity activity, Object arguments, MethodChannel.Result result) {
        super(activity, arguments, result);
    }

    @Override
    public void run() {
        if (arguments instanceof HashMap) {
            HttpParams httpParams = new HttpParams();
            httpParams.setMethod(getMethod());
            httpParams.init((HashMap) arguments);
            KangHttpUtils.post(httpParams, new KangCallback() {
                @Override
                protected void parseSubCode(int code, String msg, Object data) {
                    super.parseSubCode(code, msg, data);
                    // Once set, responseObject and onError return without answering, so a sub-code
                    // failure is not followed by a success or a second error.
                    error = true;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // The answer is posted to the UI thread; a finishing or destroyed activity
                    // gets none.
                    activity.runOnUiThread(() -> ResultCatcher.error(result, String.valueOf(code), msg, data));
                }

                @Override
                protected void responseObject(Object obj, int id) {
                    super.responseObject(obj, id);
                    if (error) return;
                    // The local name is cleared even when the activity is gone; only the reply to
                    // Flutter depends on the activity.
                    User.getInstance().setWechatName(null);
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        ResultCatcher.success(result, 0);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (error) return;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // The code sent is the request id as a string, with no message or details.
                    ResultCatcher.error(result, String.valueOf(id), null, null);
                }
            });
        } else {
            ResultCatcher.success(result, -1);
        }
    }

    @Override
    public String getMethod() {
        return "hxk.bdg.wechat.unbind";
    }
}
