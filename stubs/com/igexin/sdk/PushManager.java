// Stand-in for the push SDK (com.igexin.sdk), which no registry serves: only the members that the
// provider calls. It gives the device a client id of its own making, kept across starts, and lets
// a run deliver a message as the push server would.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static PushManager instance;

    private Context context;
    private Receiver receiver;

    public interface Receiver {
        void onReceiveClientId(Context context, String clientId);

        void onReceiveMessageData(Context context, byte[] payload);
    }

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Starts the service; the client id reaches the receiver on the main thread. */
    public void initialize(Context context, Receiver receiver) {
        this.context = context.getApplicationContext();
        this.receiver = receiver;
        final String clientId = getClientid(context);
        new Handler(Looper.getMainLooper()).post(() -> receiver.onReceiveClientId(this.context, clientId));
    }

    public String getClientid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
        String clientId = preferences.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("cid", clientId).apply();
        }
        return clientId;
    }

    /** The push server delivers a message's payload to this device. */
    public void deliver(String payload) {
        if (receiver == null) {
            throw new IllegalStateException("push service not initialized");
        }
        receiver.onReceiveMessageData(context, payload.getBytes(StandardCharsets.UTF_8));
    }
}
