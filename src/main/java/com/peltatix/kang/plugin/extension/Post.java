/*
 * Acts as a generic POST bridge from Flutter. Calls are refused while Token reports that sign-in
 * is needed. Otherwise the channel map is passed straight into HttpParams without setting a method
 * name, and the request is posted. Each KangCallback outcome is mapped to the Flutter result on
 * the UI thread. A business sub-code becomes an error carrying the code, message and data. An
 * empty body yields success 0. An object or map body is returned as is. A transport failure
 * becomes an error carrying the request id. Nothing is sent back once the activity is finishing or
 * destroyed.
 */
package com.peltatix.kang.plugin.extension;

import android.app.Activity;

import com.google.gson.internal.LinkedTreeMap;
import com.peltatix.kang.entity.HttpParams;
import com.peltatix.kang.entity.Token;
import com.peltatix.kang.okhttp.KangCallback;
import com.peltatix.kang.okhttp.KangHttpUtils;
import com.peltatix.kang.plugin.PluginExtension;
import com.peltatix.kang.plugin.ResultCatcher;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import okhttp3.Call;

public class Post extends PluginExtension {
    public Post(Activity activity, HashMap arguments, MethodChannel.Result result) {
        super(activity, arguments, result);
    }

    @Override
    public void run() {
        // When sign-in is needed, the caller gets an error at once and no request is made.
        if (Token.getInstance().needSign()) {
            ResultCatcher.error(result, "没有账号信息", null, null);
            return;
        }
        HttpParams params = new HttpParams();
        // The constructor accepts only a HashMap, so no instanceof check is done here, unlike the
        // other extensions.
        params.init((HashMap<String, Object>) arguments);
        KangHttpUtils.post(params, new KangCallback() {
            @Override
            protected void parseSubCode(int code, String msg, Object data) {
                super.parseSubCode(code, msg, data);
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (result != null) {
                    activity.runOnUiThread(() -> ResultCatcher.error(result, String.valueOf(code), msg, data));
                }
            }

            @Override
            protected void responseNull(int id) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (result != null) {
                    activity.runOnUiThread(() -> ResultCatcher.success(result, 0));
                }
            }

            @Override
            protected void responseObject(Object object, int id) {
                super.responseObject(object, id);
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (result != null) {
                    activity.runOnUiThread(() -> ResultCatcher.success(result, object));
                }
            }

            @Override
            protected void responseMap(LinkedTreeMap responseBody, int id) {
                super.responseMap(responseBody, id);
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (result != null) {
                    activity.runOnUiThread(() -> ResultCatcher.success(result, responseBody));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (result != null) {
                    activity.runOnUiThread(() -> ResultCatcher.error(result, String.valueOf(id), null, null));
                }
            }
        });
    }

    @Override
    public String getMethod() {
        return null;
    }
}
