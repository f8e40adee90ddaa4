/*
 * Starts a WeChat sign-in and keeps the one live LoginInstance in a static field. WeChat's answer
 * arrives later through WXEntryActivity, which calls handleResult to route it to that instance.
 * recycle releases it.
 */
package com.dalsara.share;

import android.app.Activity;
import android.content.Intent;

import com.dalsara.share.login.LoginListener;
import com.dalsara.share.login.instance.LoginInstance;
import com.dalsara.share.login.instance.WxLoginInstance;

/**
 * Signs in through platform 3, WeChat.
 */
public class LoginUtil {
    public static final int WX = 3;

    /**
     * loginFailure's error when the platform's app is not installed.
     */
    public static final int NOT_INSTALLED = -10;

    private static LoginInstance mLoginInstance;

    public static void login(Activity activity, int platform, LoginListener listener) {
        // Any platform other than 3 is reported as NOT_INSTALLED, the same as a missing app.
        if (platform != WX) {
            listener.loginFailure(NOT_INSTALLED);
            return;
        }
        // isUserInfo is false, so the listener receives the authorisation code itself through
        // loginSuccess.
        LoginInstance instance = new WxLoginInstance(activity, listener, false);
        if (!instance.isInstall(activity)) {
            listener.loginFailure(NOT_INSTALLED);
            return;
        }
        // A previous sign-in is detached before this one takes its place, so only the newest
        // instance receives answers.
        recycle();
        mLoginInstance = instance;
        instance.doLogin(activity, listener, false);
    }

    /**
     * The platform's answer, from WXEntryActivity.
     */
    public static void handleResult(int requestCode, int resultCode, Intent data) {
        // An answer that arrives when no sign-in is held is dropped.
        if (mLoginInstance != null) {
            mLoginInstance.handleResult(requestCode, resultCode, data);
        }
    }

    public static void recycle() {
        if (mLoginInstance != null) {
            mLoginInstance.recycle();
            mLoginInstance = null;
        }
    }
}
