/*
 * Pushes an update of the user's info to the server and then mirrors it locally. A map argument
 * becomes HttpParams with this class's method name and is posted. On success Flutter receives 0,
 * and the submitted parameters are decoded from JSON and merged into the User singleton. A
 * transport error is answered with the request id as its code. Any argument that is not a HashMap
 * is answered with a success of -1 and sends no request. The result is answered directly from the
 * callback rather than through runOnUiThread.
 */
package com.peltatix.kang.plugin.extension;

import android.app.Activity;

import com.google.gson.Gson;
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

public class SyncUser extends PluginExtension {
    public SyncUser(Activity activity, Object arguments, MethodChannel.Result result) {
        super(activity, arguments, result);
    }

    @Override
    public void run() {
        if (arguments instanceof HashMap) {
            HashMap hashMap = (HashMap) arguments;
            HttpParams httpParams = new HttpParams();
            httpParams.setMethod(getMethod());
            httpParams.init(hashMap);
            KangHttpUtils.post(httpParams, new KangCallback() {
                @Override
                protected void responseObject(Object obj, int id) {
                    super.responseObject(obj, id);
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        // Flutter is answered before the local merge, and only while the activity
                        // is still alive.
                        ResultCatcher.success(result, 0);
                    }
                    // Local state is merged from the request parameters, not from the response
                    // object, and empty parameters skip the merge.
                    if (StringUtils.isNotEmpty(httpParams.getParams())) {
                        HashMap<String, Object> hashMap = new Gson().fromJson(httpParams.getParams(), HashMap.class);
                        User.getInstance().syncUser(hashMap);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    ResultCatcher.error(result, String.valueOf(id), null, null);
                }
            });
        } else {
            ResultCatcher.success(result, -1);
        }
    }

    @Override
    public String getMethod() {
        return "hxk.bdg.user.updateuserinfo";
    }
}
