/*
 * Holds a remote method name shared as a string constant.
 */
package com.peltatix.kang.http;

public class Http {

    public static final String GET_USERINFO = "hxk.bdg.user.select";

}
