/*
 * Signs in to WeChat with an auth request through the WeChat open SDK. doLogin stores the listener
 * and mode and sends the request. WeChat answers out of process, and WXEntryActivity passes the
 * intent through LoginUtil.handleResult to handleResult. There onResp maps success, cancel and
 * other errors to the listener. recycle detaches the SDK object when LoginUtil replaces or
 * releases this instance.
 */
package com.dalsara.share.login.instance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalsara.share.ShareUtil;
import com.dalsara.share.login.LoginListener;
import com.dalsara.share.login.result.BaseToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat open SDK: the code that WeChat answers is handed to the
 * listener, and the app's server turns it into a session.
 */
public class WxLoginInstance extends LoginInstance {
    /**
     * Scope asked of WeChat on every request.
     */
    private static final String SCOPE_USER_INFO = "snsapi_userinfo";

    private final IWXAPI mIWXAPI;
    private LoginListener mLoginListener;
    private boolean mIsUserInfo;

    public WxLoginInstance(Activity activity, LoginListener listener, boolean isUserInfo) {
        super(activity, listener, isUserInfo);
        mLoginListener = listener;
        mIsUserInfo = isUserInfo;
        // The SDK object is built on the application context with signature checking on, and
        // registered with the shared WeChat app id.
        mIWXAPI = WXAPIFactory.createWXAPI(activity.getApplicationContext(), ShareUtil.WX_APP_ID, true);
        mIWXAPI.registerApp(ShareUtil.WX_APP_ID);
    }

    @Override
    public boolean isInstall(Context activity) {
        return mIWXAPI.isWXAppInstalled();
    }

    @Override
    public void doLogin(Activity activity, LoginListener listener, boolean isUserInfo) {
        // Stored again here, so the answer goes to the listener and mode of this call rather than
        // those given to the constructor.
        mLoginListener = listener;
        mIsUserInfo = isUserInfo;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE_USER_INFO;
        // The state is the current time in milliseconds.
        req.state = String.valueOf(System.currentTimeMillis());
        // sendReq returning false means WeChat never got the request, so failure is reported now.
        // Otherwise the answer comes later through handleResult.
        if (!mIWXAPI.sendReq(req)) {
            listener.loginFailure(BaseResp.ErrCode.ERR_SENT_FAILED);
        }
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // The intent is handed to the SDK, which reports the parsed answer through onResp below.
        mIWXAPI.handleIntent(data, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp baseResp) {
                // Answers that are not auth responses, or that arrive with no listener, are
                // ignored.
                if (mLoginListener == null || !(baseResp instanceof SendAuth.Resp)) {
                    return;
                }
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    String code = ((SendAuth.Resp) baseResp).code;
                    // With the user-info mode on, the code travels as the token's access token
                    // together with the openId, through fetchUserInfo.
                    if (mIsUserInfo) {
                        BaseToken token = new BaseToken();
                        token.setAccessToken(code);
                        token.setOpenid(baseResp.openId);
                        fetchUserInfo(token);
                    } else {
                        mLoginListener.loginSuccess(code);
                    }
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    // A user cancel is reported separately from other errors, which go to
                    // loginFailure with WeChat's error code.
                    mLoginListener.loginCancel();
                } else {
                    mLoginListener.loginFailure(baseResp.errCode);
                }
            }
        });
    }

    @Override
    public void recycle() {
        // Releases the SDK object's hold on the context.
        mIWXAPI.detach();
    }

    /**
     * The user's information is the server's to fetch with the code; the listener sees the token
     * first.
     */
    @Override
    public void fetchUserInfo(BaseToken token) {
        // Both calls use the same code: beforeFetchUserInfo sees the token, then loginSuccess gets
        // its access token.
        mLoginListener.beforeFetchUserInfo(token);
        mLoginListener.loginSuccess(token.getAccessToken());
    }
}
