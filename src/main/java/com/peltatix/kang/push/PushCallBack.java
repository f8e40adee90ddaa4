/*
 * Receives push events: the device push id once it is known, and clicks on a notification with its
 * PushMessage.
 */
package com.peltatix.kang.push;

import com.peltatix.kang.push.entity.PushMessage;

public interface PushCallBack {
    void setPushId(String pushId);

    void onNotificationMessageClicked(PushMessage pushMessage);
}
