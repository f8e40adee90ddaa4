/*
 * Turns each HTTP reply into a Result, acts on its status codes and passes the data to subclass
 * hooks. parseNetworkResponse reads the body and goes to parseResult, or to parseResponseBody when
 * the body is empty or parses to null. onResponse then sends the returned value to responseNull,
 * responseMap or responseObject by its type. A bad status or missing result clears the stored
 * session and asks the current activity for its prompt dialog, and socket, unknown-host and
 * timeout failures show one shared toast.
 */
package com.peltatix.kang.okhttp;

import android.app.Activity;
import android.widget.Toast;

import com.alnorio.manager.ActivityManager;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.peltatix.kang.activity.BaseActivity;
import com.peltatix.kang.activity.DialogActivity;
import com.peltatix.kang.activity.FlutterContainerActivity;
import com.peltatix.kang.entity.Token;
import com.peltatix.kang.entity.User;
import com.peltatix.kang.okhttp.callback.Callback;
import com.peltatix.kang.utils.ActivityUtils;
import com.peltatix.kang.widget.ShowToast;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class KangCallback extends Callback {
    /**
     * Static, so all callbacks share one toast, made once and reused for each later network
     * failure.
     */
    private static Toast errorToast;
    protected boolean error = false;
    /**
     * Set only when a response is parsed, so convert works only after parseNetworkResponse has
     * run.
     */
    private Gson gson;

    @Override
    public final Object parseNetworkResponse(Response response, int id) throws Exception {
        String resString = response.body().string();
        gson = new Gson();
        if (StringUtils.isNotEmpty(resString)) {
            // Malformed JSON makes Gson throw, and the exception leaves this method.
            Result result = gson.fromJson(resString, Result.class);
            if (result != null)
                return parseResult(response, result);
        }
        return parseResponseBody(resString);
    }

    protected Object parseResponseBody(String resString) {
        singDialog();
        return null;
    }

    protected Object parseResult(Response response, Result result) {
        if (result.isTokenExpired()) {
            Token.getInstance().sync();
        }
        // Code 0 is success, and a non-zero sub-code then sets error and reaches the parseSubCode
        // hook.
        if (result.getCode() == 0) {
            if (0 != result.getSub_code()) {
                error = true;
                parseSubCode(result.getSub_code(), result.getSub_msg(), result.getData());
            } else {
                error = false;
            }
            parseReqId(result.getReq_id());
            // With no data the boxed sub-code is returned: sub_code 3 with null data gives Integer
            // 3, which onResponse hands to responseObject.
            return result.getData() == null ? result.getSub_code() : (result.getData());
        } else if (12 != result.getCode()) {
            singDialog();
        }
        return null;
    }

    protected void singDialog() {
        // Hawk.deleteAll wipes every stored key, so these two values are read first and written
        // back afterwards.
        String flutterPactMark = Hawk.get("flutter_pact_mark");
        String kangPageName = Hawk.get("kangPageName");
        Hawk.deleteAll();
        Hawk.put("flutter_pact_mark", flutterPactMark);
        Hawk.put("kangPageName", kangPageName);
        Token.getInstance().clear();
        User.clear();
        // An activity of none of these three types gets no prompt.
        Activity activity = ActivityUtils.getCurrentActivity();
        if (activity instanceof FlutterContainerActivity) {
            ((FlutterContainerActivity) activity).promptDialog();
        } else if (activity instanceof DialogActivity) {
            ((DialogActivity) activity).promptDialog();
        } else if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).promptDialog();
        }
    }

    protected void parseSubCode(int code, String subMsg, Object data) {
    }

    protected void parseReqId(String reqId) {
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        e.printStackTrace();
        // Any other exception type is only printed.
        if (e instanceof SocketException || e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
            if (errorToast != null) {
                errorToast.show();
            } else {
                // The toast is built from the main activity's application context, else from the
                // top of the activity stack if that activity is not finishing; with neither,
                // nothing is shown.
                Activity activity = ActivityUtils.getMainActivity();
                if (activity != null) {
                    if (errorToast == null)
                        errorToast = ShowToast.errorToast(activity.getApplicationContext(), "网络异常，请检查网络");
                    if (errorToast != null)
                        errorToast.show();
                } else if (!ActivityManager.getInstance().getActivityStack().isEmpty()) {
                    activity = ActivityManager.getInstance().getActivityStack().peek();
                    if (activity != null && !activity.isFinishing()) {
                        if (errorToast == null)
                            errorToast = ShowToast.errorToast(activity.getApplicationContext(), "网络异常，请检查网络");
                        if (errorToast != null)
                            errorToast.show();
                    }
                }
            }
        }
    }

    protected <T> T convert(Object map, Type type) {
        // Round-trips a value through a JSON tree, for example turning a LinkedTreeMap from the
        // data into an object of the given type.
        return gson.fromJson(gson.toJsonTree(map), type);
    }

    @Override
    public final void onResponse(Object response, int id) {
        if (response == null)
            responseNull(id);
        else if (response instanceof LinkedTreeMap) {
            responseMap((LinkedTreeMap) response, id);
        } else {
            responseObject(response, id);
        }
    }

    protected void responseNull(int id) {
    }


    protected void responseObject(Object o, int id) {
    }

    protected void responseMap(LinkedTreeMap map, int id) {
    }
}
