/*
 * Callback with a success hook taking a payload and an error hook taking an int code.
 */
package com.peltatix.kang.entity;

public interface CallBack {
    void run(Object data);

    void error(int what);
}
