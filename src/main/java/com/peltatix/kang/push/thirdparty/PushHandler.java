/*
 * Turns payload messages into system notifications. When a message's what equals
 * Constants.CALLBACK_PAYLOAD, its obj is read as JSON and parsed with Gson into an OEntity. A pass
 * of "1" or "2" posts a notification that opens Html5Activity at the entity's URL, while "3" only
 * makes sure the channel exists. Other codes, a null obj, other pass values and a collected
 * context are dropped.
 */
package com.peltatix.kang.push.thirdparty;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.peltatix.kang.activity.Html5Activity;
import com.peltatix.kang.push.Constants;
import com.peltatix.kang.push.entity.OEntity;
import com.dalsara.tongue.R;

import java.lang.ref.WeakReference;

public class PushHandler extends Handler {


    /**
     * A weak reference keeps the handler from holding the context alive; each use checks it for
     * null before posting.
     */
    private final WeakReference<Context> mContextRef;

    public PushHandler(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        int statusCode = msg.what;
        if (msg.obj == null) {
            return;
        }
        // String.valueOf accepts any object, so the toString text of obj is what gets parsed.
        String MsgStr = String.valueOf(msg.obj);
        if (statusCode == Constants.CALLBACK_PAYLOAD) {
            Gson gson = new Gson();
            OEntity pushMessage = gson.fromJson(MsgStr, OEntity.class);

            // pass is matched as text, so only "1", "2" and "3" lead to any action.
            if (pushMessage.getPass().equals(String.valueOf(1))) {

                if (mContextRef.get() != null) {
                    pusNotification(mContextRef.get(), pushMessage);
                }

            } else if (pushMessage.getPass().equals(String.valueOf(2))) {

                if (mContextRef.get() != null) {
                    pusNotification(mContextRef.get(), pushMessage);
                }

            } else if (pushMessage.getPass().equals(String.valueOf(3))) {

                if (mContextRef.get() != null) {
                    pushOpenApp(mContextRef.get(), pushMessage);
                }

            }

        }
    }

    //推送标题
    private void pusNotification(Context context, OEntity oEntity) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; re-creating an existing id makes no duplicate, so
        // this can run on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constants.PUSH_CHANNEL_ID, Constants.PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // The builder takes its channel from setChannelId below, which Android O and later need
        // before they show the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent mainIntent = new Intent(context, Html5Activity.class);// 当点击消息时就会向系统发送openintent意图

        // CLEAR_TOP with SINGLE_TOP hands the intent to an Html5Activity already on top, instead
        // of stacking a new copy.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Html5Activity reads its page from "loading_URL".
        mainIntent.putExtra("loading_URL", oEntity.getURL());

        // Request code 0 with FLAG_UPDATE_CURRENT makes every push share one PendingIntent whose
        // extras are overwritten, so a tap opens the latest URL.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(oEntity.getTitle())
                .setContentIntent(mainPendingIntent)
                .setContentText(oEntity.getDescription())
                .setTicker(oEntity.getDescription())
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.app_icon)
                .setChannelId(Constants.PUSH_CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (notificationManager != null) {
            // The id is always the same with no tag, so each new push replaces the previous one.
            notificationManager.notify(Constants.PUSH_NOTIFICATION_ID, notification);
        }
    }

    //推送APP
    private void pushOpenApp(Context context, OEntity oEntity) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constants.PUSH_CHANNEL_ID, Constants.PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

}
