/*
 * Builds a GET request from the common url, tag, params, headers and id.
 */
package com.peltatix.kang.okhttp.builder;

import com.peltatix.kang.okhttp.request.GetRequest;
import com.peltatix.kang.okhttp.request.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {
    @Override
    public RequestCall build() {
        return new GetRequest(url, tag, params, headers, id).build();
    }
}
