/*
 * Has no fields or methods; it only types the argument of onNotificationMessageClicked.
 */
package com.peltatix.kang.push.entity;

public class PushMessage {
}
