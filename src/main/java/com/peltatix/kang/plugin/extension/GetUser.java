/*
 * Answers a Flutter call with the User singleton serialized to JSON. When the argument is Boolean
 * true, the user is first refreshed through User.sync, and the answer waits for its callback. Any
 * other argument, including null and false, returns the cached state at once.
 */
package com.peltatix.kang.plugin.extension;

import android.app.Activity;

import com.google.gson.Gson;
import com.peltatix.kang.entity.CallBack;
import com.peltatix.kang.entity.User;
import com.peltatix.kang.plugin.PluginExtension;
import com.peltatix.kang.plugin.ResultCatcher;

import io.flutter.plugin.common.MethodChannel;

public class GetUser extends PluginExtension {

    public GetUser(Activity activity, Object arguments, MethodChannel.Result result) {
        super(activity, arguments, result);
    }

    @Override
    public void run() {
        if (arguments instanceof Boolean && (boolean) arguments) {
            User.getInstance().sync(new CallBack() {
                @Override
                public void run(Object parameter) {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // Serializes the singleton after the sync finishes instead of using the
                    // callback parameter.
                    ResultCatcher.success(result, new Gson().toJson(User.getInstance()));
                }

                @Override
                public void error(int what) {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // The numeric error code is passed to Flutter as a string, with no message or
                    // details.
                    ResultCatcher.error(result, String.valueOf(what), null, null);
                }
            });
        } else {
            ResultCatcher.success(result, new Gson().toJson(User.getInstance()));
        }
    }
}
