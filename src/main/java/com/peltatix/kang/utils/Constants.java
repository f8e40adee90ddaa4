package com.peltatix.kang.utils;

/**
 * Server addresses. Each is a setting read from a Java system property, with the app's own server
 * as its default.
 */
public class Constants {

    public static String getBASE_URL() {
        return System.getProperty("kang.baseUrl", "https://wsc.peltatix.com/");
    }

    /**
     * The H5 pages' path under the base URL.
     */
    public static String getH5_URL() {
        return System.getProperty("kang.h5Url", "h5/#/");
    }

    public static String getREPORT_URL() {
        return System.getProperty("kang.reportUrl", getBASE_URL());
    }
}
