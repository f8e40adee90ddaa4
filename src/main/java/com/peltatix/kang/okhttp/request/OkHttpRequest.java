/*
 * Base of the request kinds. The constructor resolves the url against the configured base URL and
 * loads a shared Request.Builder with url, tag and headers; each subclass then supplies a body and
 * finishes that builder. generateRequest builds the body first and passes it to buildRequest.
 * build wraps this object in a RequestCall, which calls generateRequest when it executes.
 */
package com.peltatix.kang.okhttp.request;

import com.peltatix.kang.utils.Constants;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;

    protected Request.Builder builder = new Request.Builder();

    /**
     * A url without a scheme is relative to Constants.getBASE_URL(); no url at all is the gateway,
     * the base URL itself.
     */
    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        if (url == null) {
            url = Constants.getBASE_URL();
        } else if (HttpUrl.parse(url) == null) {
            // HttpUrl.parse gives null for a string with no http or https scheme, so a path like
            // "user/info" is appended to the base URL as is, with no slash inserted.
            url = Constants.getBASE_URL() + url;
        }
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
        builder.url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Puts the params on the url's query, for requests without a body.
     */
    protected void addParamsToUrl() {
        if (params != null) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            // This overwrites the url set in the constructor, so it must run before the builder is
            // built.
            builder.url(urlBuilder.build());
        }
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(RequestBody requestBody);

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request generateRequest() {
        return buildRequest(buildRequestBody());
    }

    public int getId() {
        return id;
    }
}
