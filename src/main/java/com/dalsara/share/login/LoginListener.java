/*
 * Login callbacks: subclasses handle success with a user id, cancellation and an int error code,
 * and may override the empty pre-user-info hook.
 */
package com.dalsara.share.login;

import com.dalsara.share.login.result.BaseToken;

public abstract class LoginListener {

    /**
     * 登录成功
     */
    public abstract void loginSuccess(String userId);

    /**
     * 登录取消
     */
    public abstract void loginCancel();

    /**
     * 登录失败
     */
    public abstract void loginFailure(int error);

    /**
     * 拿用户信息前数据
     */
    public void beforeFetchUserInfo(BaseToken token) {

    }

}
