package com.peltatix.kang.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // cmd 3 means clicked and 5 means arrived, the values of the CMD_ constants; a missing or
        // other cmd is ignored.
        if (intent.getIntExtra("cmd", -1) == 3) {
            String id = intent.getStringExtra("id");
            // Any missing extra becomes a null field of the PushedNotification.
            this.onNotificationClicked(context, new PushedNotification(
                    id, intent.getStringExtra("title"),
                    intent.getStringExtra("message"),
                    intent.getStringExtra("payload"))
            );
        } else if (intent.getIntExtra("cmd", -1) == 5) {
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
