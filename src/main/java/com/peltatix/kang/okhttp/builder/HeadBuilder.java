/*
 * Keeps the GET builder's url, tag, params, headers and id but builds them into a HEAD request
 * through OtherRequest.
 */
package com.peltatix.kang.okhttp.builder;

import com.peltatix.kang.okhttp.request.OtherRequest;
import com.peltatix.kang.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
