/*
 * Gives Dart access to Hawk key-value storage. Every key gets the prefix "flutter_", so the Dart
 * key "token" is stored as "flutter_token". That is also how HttpPlugin's sign-in saves
 * "flutter_token" and "flutter_secretKey", so Dart can read them as "token" and "secretKey". Bad
 * arguments are answered with error code -1.
 */
package com.peltatix.kang.plugin;

import androidx.annotation.NonNull;

import com.orhanobut.hawk.Hawk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;

public class HawkPlugin implements io.flutter.embedding.engine.plugins.FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.peltatix.kang/hawk";
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull Result result) {
        // "put" needs a map with non-null "key" and "value", and replies with Hawk's boolean
        // result.
        if ("put".equals(methodCall.method)) {
            if (methodCall.arguments != null) {
                if (methodCall.arguments instanceof HashMap) {
                    HashMap arguments = (HashMap) methodCall.arguments;
                    if (arguments.containsKey("key") && arguments.get("key") != null
                            && arguments.containsKey("value") && arguments.get("value") != null) {
                        result.success(Hawk.put("flutter_" + arguments.get("key"), arguments.get("value")));
                        return;
                    }
                }
            }
            result.error("-1", "参数错误", null);
        } else if ("get".equals(methodCall.method)) {
            if (methodCall.arguments != null) {
                if (methodCall.arguments instanceof HashMap) {
                    HashMap arguments = (HashMap) methodCall.arguments;
                    if (arguments.containsKey("key") && arguments.get("key") != null) {
                        // A non-null "value" here is the default that Hawk returns when the key is
                        // missing. Without it, Hawk's single-argument get is used.
                        if (arguments.containsKey("value") && arguments.get("value") != null) {
                            result.success(Hawk.get("flutter_" + arguments.get("key"), arguments.get("value")));
                        } else {
                            result.success(Hawk.get("flutter_" + arguments.get("key")));
                        }
                        return;
                    }
                }
            }
            result.error("-1", "参数错误", null);
        } else if ("delete".equals(methodCall.method)) {
            if (methodCall.arguments != null) {
                // Unlike put and get, the argument's string form is itself the key, so the
                // argument "token" deletes "flutter_token".
                result.success(Hawk.delete("flutter_" + methodCall.arguments.toString()));
            } else {
                result.error("-1", "参数错误", null);
            }
        } else if ("contains".equals(methodCall.method)) {
            if (methodCall.arguments != null) {
                // Takes its key the same way as delete and replies with whether the prefixed key
                // exists.
                result.success(Hawk.contains("flutter_" + methodCall.arguments.toString()));
            } else {
                result.error("-1", "参数错误", null);
            }
        } else {
            result.notImplemented();
        }
    }

}
