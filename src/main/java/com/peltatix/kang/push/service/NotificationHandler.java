/*
 * Contract for code that handles a pushed notification, given a context and a runNow flag.
 */
package com.peltatix.kang.push.service;

import android.content.Context;

public interface NotificationHandler {
    void handlerNotification(Context context, boolean runNow, PushedNotification notification);
}
