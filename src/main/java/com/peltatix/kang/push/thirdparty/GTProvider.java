package com.peltatix.kang.push.thirdparty;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.peltatix.kang.push.Constants;

import java.nio.charset.StandardCharsets;

/**
 * The GT push service: its client id becomes the push id, and each message it delivers goes to a
 * PushHandler as what 2.
 */
public class GTProvider extends PushProvider implements PushManager.Receiver {
    private final PushHandler pushHandler;

    public GTProvider(Context context) {
        super(context);
        pushHandler = new PushHandler(context.getApplicationContext());
        PushManager.getInstance().initialize(context, this);
    }

    public static boolean available(Context context) {
        return true;
    }

    @Override
    public Integer getType() {
        return Constants.GT_TYPE;
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        ProviderFactory.setPushId(clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, byte[] payload) {
        String json = new String(payload, StandardCharsets.UTF_8);
        pushHandler.sendMessage(pushHandler.obtainMessage(Constants.CALLBACK_PAYLOAD, json));
    }
}
