/*
 * Holds one OkHttpClient behind a static instance and runs built RequestCalls on it
 * asynchronously. get, post and postString return fresh builders, and each builder's build gives a
 * RequestCall. execute enqueues that call on OkHttp. It parses successful bodies on OkHttp's
 * thread and posts the parsed result, or any failure, to the main thread through the Callback.
 */
package com.peltatix.kang.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.peltatix.kang.okhttp.builder.GetBuilder;
import com.peltatix.kang.okhttp.builder.PostFormBuilder;
import com.peltatix.kang.okhttp.builder.PostStringBuilder;
import com.peltatix.kang.okhttp.callback.Callback;
import com.peltatix.kang.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpUtils {

    /**
     * Set by initClient and created lazily by getInstance with a default client.
     */
    private static OkHttpUtils mInstance;

    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        // A null client gives a default OkHttpClient.
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /**
     * Later requests run on this client.
     */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        // Replaces any existing instance; callers that kept the old one still use its client.
        mInstance = new OkHttpUtils(okHttpClient);
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            initClient(null);
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Each call returns a new builder, so no state is shared between requests.
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * The body is parsed on OkHttp's thread; the answer, or an answer outside 2xx and any
     * exception as an error, is delivered on the main thread. The callback may be null.
     */
    @SuppressWarnings("unchecked")
    public void execute(RequestCall requestCall, final Callback callback) {
        // The id is read once here and passed to every callback of this request.
        final int id = requestCall.getOkHttpRequest().getId();
        // enqueue returns at once; OkHttp calls back on its own thread.
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A code outside 200 to 299 becomes an IOException naming it, e.g. "request
                    // failed, response's code is: 404".
                    if (!response.isSuccessful()) {
                        sendFailResultCallback(call, new IOException("request failed, response's code is: " + response.code()), callback, id);
                        return;
                    }
                    // With no callback the body is not parsed, only closed.
                    if (callback != null) {
                        Object o = callback.parseNetworkResponse(response, id);
                        sendSuccessResultCallback(o, callback, id);
                    }
                } catch (Exception e) {
                    // Exceptions thrown while parsing become errors. onResponse runs later on the
                    // main thread, so exceptions from it are not caught here.
                    sendFailResultCallback(call, e, callback, id);
                } finally {
                    // The body is closed on every path, including failures and a null callback.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendSuccessResultCallback(final Object object, final Callback callback, final int id) {
        // Only reached with a non-null callback, since execute checks it before parsing.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(object, id));
    }

    private void sendFailResultCallback(final Call call, final Exception e, final Callback callback, final int id) {
        // A null callback makes failures silent.
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(call, e, id));
    }
}
