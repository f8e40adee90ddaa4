/*
 * Picks and caches the process-wide push provider and relays push events to a shared callback.
 * getProvider walks a fixed candidate list and calls each class's static available(Context) by
 * reflection. It builds the first class that answers true through its Context constructor, and
 * keeps the result in a static field so later calls return the same instance. setPushId and
 * onNotificationMessageClicked forward to the provider and the callback when each is set.
 * getSystemProperty runs the getprop command and returns its first output line.
 */
package com.peltatix.kang.push.thirdparty;

import android.content.Context;
import android.util.Log;

import com.peltatix.kang.push.PushCallBack;
import com.peltatix.kang.push.entity.PushMessage;
import com.peltatix.kang.push.util.SystemProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProviderFactory {

    /**
     * Services assign this before asking for a provider; while it is null, the forwarding methods
     * skip it.
     */
    public static PushCallBack pushCallBack;

    private static final String TAG = "ProviderFactory";

    private static PushProvider pushProvider;

    @SuppressWarnings("unchecked")
    public static PushProvider getProvider(Context context) {
        // A failed lookup or construction leaves the field null, so the next call runs the whole
        // search again.
        if (pushProvider == null) {
            Class clazz = checkProvider(context);
            if (clazz != null) {
                try {
                    Constructor con = clazz.getDeclaredConstructor(Context.class);
                    pushProvider = (PushProvider) con.newInstance(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return pushProvider;
    }

    @SuppressWarnings("unchecked")
    private static Class checkProvider(Context context) {
        List<Class<? extends PushProvider>> providers = getProviders();
        for (Class clazz : providers) {
            try {
                Method available = clazz.getMethod("available", Context.class);
                // available must be static, since it is invoked with a null receiver; a class that
                // lacks it or throws is logged and skipped.
                boolean valid = (boolean) available.invoke(null, context);
                if (valid) {
                    return clazz;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static List<Class<? extends PushProvider>> getProviders() {
        List<Class<? extends PushProvider>> clazzs = new ArrayList<>();
        clazzs.add(GTProvider.class);
        return clazzs;
    }

    public static void setPushId(String pushId) {
        if (pushProvider != null) {
            pushProvider.setPushId(pushId);
        }
        if (pushCallBack != null) {
            pushCallBack.setPushId(pushId);
        }
    }

    public static void onNotificationMessageClicked(PushMessage message) {
        if (pushCallBack != null) {
            pushCallBack.onNotificationMessageClicked(message);
        }
    }

    @SuppressWarnings("all")
    private static boolean isSystem(SystemProperty property, String propertyName) {
        String prop = getSystemProperty(propertyName);
        boolean result = prop != null && !prop.isEmpty();
        Log.d(TAG, propertyName + " " + prop + " " + result);
        return result;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Null comes back on an I/O failure, and also when the command prints nothing, because
            // readLine then returns null.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }
}
