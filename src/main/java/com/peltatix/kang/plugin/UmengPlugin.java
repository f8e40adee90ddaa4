/*
 * Receives statistics calls from Flutter on its own channel and routes each method name to a
 * handler. Each handled method answers success(true); unknown names get notImplemented. Only event
 * touches its arguments: it adds a hashed user id into the argument map.
 */
package com.peltatix.kang.plugin;

import android.app.Activity;

import com.peltatix.kang.entity.User;
import com.peltatix.kang.utils.MathUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 友盟数据统计的
 */
public class UmengPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Must match the channel name on the Dart side.
     */
    private static final String CHANNEL = "com.peltatix.kang/umeng";
    private MethodChannel channel;

    private Activity activity;

    public UmengPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        //注册MethodChannel
        channel = new MethodChannel(
                binding.getBinaryMessenger(),
                CHANNEL
        );
        channel.setMethodCallHandler(this);


    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // The switch uses String equality; any unlisted name reaches the default.
        switch (call.method) {
            case "init": {
                init(call, result);
                break;
            }
            case "pageStart": {
                pageStart(call, result);
                break;
            }
            case "pageEnd": {
                pageEnd(call, result);
                break;
            }
            case "event": {
                event(call, result);
                break;
            }
            case "signIn": {
                signIn(call, result);
                break;
            }
            // signOff takes no call data and is answered here rather than inside the handler.
            case "signOff": {
                signOff();
                result.success(true);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    private void init(MethodCall call, MethodChannel.Result result) {
        result.success(true);
    }


    private void pageStart(MethodCall call, MethodChannel.Result result) {

        // Reads "viewName" as a String; a non-String argument would fail the implicit cast.
        String viewName = call.argument("viewName");
        result.success(true);
    }

    private void pageEnd(MethodCall call, MethodChannel.Result result) {
        String viewName = call.argument("viewName");
        result.success(true);
    }


    private void event(MethodCall call, MethodChannel.Result result) {
        // Only map arguments get the userId; anything else is answered without changes.
        if (call.arguments instanceof HashMap<?, ?>) {
            HashMap arguments = (HashMap) call.arguments;
            // userId is the md5 of the stored telephone with a fixed suffix appended.
            // User.getInstance() must return a user for this to work.
            arguments.put("userId",MathUtils.md5(User.getInstance().getTelephone() + "4Ioy3y"));
        }
        result.success(true);
    }

    private void signIn(MethodCall call, MethodChannel.Result result) {
        String id = call.argument("id");
        result.success(true);
    }

    private void signOff() {
    }


}
