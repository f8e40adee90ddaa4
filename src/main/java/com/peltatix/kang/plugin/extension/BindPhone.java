/*
 * Sends a phone-binding request on behalf of a Flutter method-channel call and reports the outcome
 * back to Flutter. A map argument is turned into HttpParams tagged with this class's method name
 * and posted through KangHttpUtils. The KangCallback answers the Flutter result on the UI thread,
 * and stays silent once the activity is finishing or destroyed. On success it also merges the
 * request parameters into the User singleton, so the local user matches what was bound. Any
 * argument that is not a HashMap is answered at once with a success of -1.
 */
package com.peltatix.kang.plugin.extension;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peltatix.kang.entity.HttpParams;
import com.peltatix.kang.entity.User;
import com.peltatix.kang.okhttp.KangCallback;
import com.peltatix.kang.okhttp.KangHttpUtils;
import com.peltatix.kang.plugin.PluginExtension;
import com.peltatix.kang.plugin.ResultCatcher;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

public class BindPhone extends PluginExtension {
    public BindPhone(Activity activity, Object arguments, MethodChannel.Result result) {
        super(activity, arguments, result);
    }

    @Override
    public void run() {
        if (arguments instanceof HashMap) {
            HashMap hashMap = (HashMap) arguments;
            HttpParams httpParams = new HttpParams();
            // The request method name is set first, and init then copies the channel arguments
            // into the same HttpParams.
            httpParams.setMethod(getMethod());
            httpParams.init(hashMap);
            KangHttpUtils.post(httpParams, new KangCallback() {
                @Override
                protected void parseSubCode(int code, String msg, Object data) {
                    super.parseSubCode(code, msg, data);
                    // Marks this request as already answered, so onError, which returns early when
                    // the flag is set, does not send a second error through the same result.
                    error = true;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (result != null) {
                        activity.runOnUiThread(() -> ResultCatcher.error(result, String.valueOf(code), msg, data));
                    }
                }

                @Override
                protected void responseObject(Object obj, int id) {
                    super.responseObject(obj, id);
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.runOnUiThread(() -> ResultCatcher.success(result, 0));
                    }

                    // The local user is updated from the submitted parameters rather than from the
                    // response object, and only when those parameters are non-empty.
                    if (StringUtils.isNotEmpty(httpParams.getParams())) {
                        try {
                            // Gson decodes into a plain HashMap, so JSON numbers arrive as Double
                            // values.
                            HashMap<String, Object> hashMap = new Gson().fromJson(httpParams.getParams(), HashMap.class);
                            User.getInstance().syncUser(hashMap);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (error) return;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (result != null) {
                        activity.runOnUiThread(() -> ResultCatcher.error(result, String.valueOf(id), null, null));
                    }
                }
            });
        } else {
            // No request is sent in this case.
            ResultCatcher.success(result, -1);
        }
    }

    @Override
    public String getMethod() {
        return "hxk.bdg.binding.phone";
    }
}
