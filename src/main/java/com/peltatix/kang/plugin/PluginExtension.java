/*
 * Base for handlers that HttpPlugin's "post" builds reflectively. Each subclass needs a public
 * (Activity, Object, Result) constructor and answers the result inside run.
 */
package com.peltatix.kang.plugin;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

public abstract class PluginExtension {
    protected Activity activity;
    protected Object arguments;
    protected MethodChannel.Result result;

    protected PluginExtension(Activity activity, Object arguments, MethodChannel.Result result) {
        this.activity = activity;
        this.arguments = arguments;
        this.result = result;
    }

    public abstract void run();

    protected String getMethod() {
        return "";
    }
}
