/*
 * Base for a per-platform login. doLogin starts authorization, handleResult takes the activity
 * result, fetchUserInfo pulls the profile with a token, and recycle releases resources. The
 * constructor body is empty, so subclasses must keep any activity, listener or isUserInfo flag
 * themselves.
 */
package com.dalsara.share.login.instance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalsara.share.login.LoginListener;
import com.dalsara.share.login.result.BaseToken;

public abstract class LoginInstance {

    public LoginInstance(Activity activity, LoginListener listener, boolean isUserInfo) {
    }

    /**
     * 是否安装App
     */
    public abstract boolean isInstall(Context activity);

    /**
     * 授权登录
     */
    public abstract void doLogin(Activity activity, LoginListener listener, boolean isUserInfo);

    /**
     * 回调处理
     */
    public abstract void handleResult(int requestCode, int resultCode, Intent data);

    /**
     * 回收
     */
    public abstract void recycle();

    /**
     * 拉取用户信息
     */
    public abstract void fetchUserInfo(BaseToken token);
}
