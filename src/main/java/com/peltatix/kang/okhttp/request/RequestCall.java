/*
 * Wraps one OkHttpRequest. execute turns it into an OkHttp Call on the shared client, keeps that
 * Call for getCall, then hands itself and the callback to OkHttpUtils to run.
 */
package com.peltatix.kang.okhttp.request;

import com.peltatix.kang.okhttp.OkHttpUtils;
import com.peltatix.kang.okhttp.callback.Callback;

import okhttp3.Call;

public class RequestCall {
    private final OkHttpRequest okHttpRequest;
    private Call call;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    /**
     * Null until execute has run.
     */
    public Call getCall() {
        return call;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }

    /**
     * Runs the request on the client given to OkHttpUtils.initClient.
     */
    public void execute(Callback callback) {
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(okHttpRequest.generateRequest());
        OkHttpUtils.getInstance().execute(this, callback);
    }
}
