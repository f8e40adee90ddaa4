/*
 * No-op NotificationHandler that ignores every notification it receives, whatever the runNow flag.
 */
package com.peltatix.kang.push.service;

import android.content.Context;

public class DummyNotificationHandler implements NotificationHandler {
    @Override
    public void handlerNotification(Context context, boolean runNow, PushedNotification notification) {
    }
}
