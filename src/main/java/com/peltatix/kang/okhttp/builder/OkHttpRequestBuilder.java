/*
 * Base for the chained request builders: url, params and id are collected through setters that
 * return the concrete builder type, and each subclass's build turns them into a RequestCall.
 */
package com.peltatix.kang.okhttp.builder;

import com.peltatix.kang.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    /**
     * A url without a scheme is relative to Constants.getBASE_URL().
     */
    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        // The cast returns the subclass type, so chained calls keep subclass methods.
        return (T) this;
    }

    /**
     * Serves HasParamsable for the builders that take parameters.
     */
    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        // The caller's map is kept as given; later addParams calls write into that same map.
        this.params = params;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addParams(String key, String val) {
        if (this.params == null) {
            // Created on first use as a LinkedHashMap, so parameters keep their insertion order.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
