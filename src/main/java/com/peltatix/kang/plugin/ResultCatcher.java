/*
 * Sends success or error replies and catches any exception the result throws, printing it so the
 * calling handler or callback keeps running.
 */
package com.peltatix.kang.plugin;

import io.flutter.plugin.common.MethodChannel;

public class ResultCatcher {

    public static void error(MethodChannel.Result result, String errorCode, String errorMessage, Object errorDetails) {
        try {
            result.error(errorCode, errorMessage, errorDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void success(MethodChannel.Result result, Object data) {
        try {
            result.success(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
