/*
 * Keeps push delivery running in a long-lived service. On creation, from Android O on, it
 * registers a minimal-importance channel and goes to the foreground with an empty notification,
 * then installs a PushOperation as ProviderFactory's callback. Each start command obtains the
 * provider once per process and calls its getPushId. START_STICKY asks the system to recreate the
 * service if it is killed. Bound clients get a Messenger whose handler only logs the message code.
 */
package com.peltatix.kang.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.peltatix.kang.push.PushOperation;
import com.peltatix.kang.push.thirdparty.ProviderFactory;
import com.peltatix.kang.push.thirdparty.PushProvider;
import com.dalsara.share.R;

public class ConnectionService extends Service {

    public static final int CMD_PUSH = 2;
    public static final int CMD_NOTIFICATION_CLICKED = 3;
    public static final int CMD_NOTIFICATION_ARRIVED = 5;
    public static final int CMD_CONNECTED = 5;
    public static final int CMD_DISCONNECT = 6;
    public static final String CHANNEL_ID_LOCATION = " service_01";

    private static final String TAG = "ConnectionService";
    private final Messenger messenger;
    private static PushProvider pushProvider;

    public ConnectionService() {
        // The Messenger is built once in the constructor, so every bind returns the same binder.
        messenger = new Messenger(new IncomingHandler());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "ConnectionService onCreate");
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID_LOCATION, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_LOCATION).build();
            // The channel must be created before this call, because the notification names it by
            // id; foreground id 1 is shared with no other notification here.
            startForeground(1, notification);
        }
        // onCreate runs before onStartCommand, so the callback is already set when onStartCommand
        // first builds the provider.
        ProviderFactory.pushCallBack = new PushOperation(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 初始化推送平台实例
        if (pushProvider == null) {
            // Static field, so a service recreated in the same process skips the lookup; a null
            // result is retried on the next start.
            pushProvider = ProviderFactory.getProvider(getApplicationContext());
            if (pushProvider != null) {
                pushProvider.getPushId();
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "receive msg " + msg.what);
            msg.getData();
        }
    }
}
