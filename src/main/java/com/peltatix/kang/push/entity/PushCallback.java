/*
 * A single-method listener that hands raw push data to onPush as a string.
 */
package com.peltatix.kang.push.entity;

public interface PushCallback {
    void onPush(String data);
}
