/*
 * Lets request builders take parameters as a whole map or one pair at a time, for chaining.
 */
package com.peltatix.kang.okhttp.builder;

import java.util.Map;

public interface HasParamsable {
    OkHttpRequestBuilder params(Map<String, String> params);

    OkHttpRequestBuilder addParams(String key, String val);
}
