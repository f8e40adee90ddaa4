/*
 * Base broadcast receiver that reads the int extra "cmd". For the clicked or arrived code from
 * ConnectionService, it builds a PushedNotification from the id, title, message and payload string
 * extras. It then passes the notification to the matching abstract hook, which subclasses
 * implement.
 */
package com.peltatix.kang.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or other cmd is ignored.
        if (intent.getIntExtra("cmd", -1) == ConnectionService.CMD_NOTIFICATION_CLICKED) {
            String id = intent.getStringExtra("id");
            // Extras missing from the intent become null fields, since getStringExtra returns null
            // for absent keys.
            this.onNotificationClicked(context, new PushedNotification(
                    id, intent.getStringExtra("title"),
                    intent.getStringExtra("message"),
                    intent.getStringExtra("payload"))
            );
        } else if (intent.getIntExtra("cmd", -1) == ConnectionService.CMD_NOTIFICATION_ARRIVED) {
            String id = intent.getStringExtra("id");
            this.onNotificationArrived(context, new PushedNotification(
                    id, intent.getStringExtra("title"),
                    intent.getStringExtra("message"),
                    intent.getStringExtra("payload"))
            );
        }
    }

    public abstract void onNotificationClicked(Context context, PushedNotification notification);

    public abstract void onNotificationArrived(Context context, PushedNotification notification);
}
