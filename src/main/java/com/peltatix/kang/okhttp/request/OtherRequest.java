/*
 * Builds a request for any method name. An explicit RequestBody is used as given; otherwise
 * non-null content becomes a UTF-8 plain-text body.
 */
package com.peltatix.kang.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of any other method, such as HEAD, with a body or a string content.
 */
public class OtherRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final RequestBody requestBody;
    private final String method;
    private final String content;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.requestBody = requestBody;
        this.method = method;
        this.content = content;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // With both null the body is null, which OkHttp's method accepts only for methods that
        // take no body.
        if (requestBody == null && content != null) {
            return RequestBody.create(MEDIA_TYPE_PLAIN, content);
        }
        return requestBody;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // HEAD goes through head(), so any body is dropped. This is the only branch that puts
        // params on the url; other methods leave params off the request.
        if ("HEAD".equals(method)) {
            addParamsToUrl();
            return builder.head().build();
        }
        return builder.method(method, requestBody).build();
    }
}
