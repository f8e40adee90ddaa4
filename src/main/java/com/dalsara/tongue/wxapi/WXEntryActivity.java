/*
 * Receives WeChat's answers, sends sign-in answers to LoginUtil and everything else to ShareUtil,
 * then closes at once. Both onCreate and onNewIntent parse the intent that started them. onResp
 * reads the current intent back, so setIntent must run before parsing.
 */
package com.dalsara.tongue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalsara.share.LoginUtil;
import com.dalsara.share.ShareUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers here; sign-in answers go on to LoginUtil, share answers to ShareUtil.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because onResp forwards getIntent(); without it the older intent
        // would be passed on.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent reports the answer to onResp. The activity then finishes, since it has
        // nothing to show.
        WXAPIFactory.createWXAPI(this, ShareUtil.WX_APP_ID, true).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Auth answers go to sign-in. WxLoginInstance ignores the request and result codes, so 0
        // and RESULT_OK only fill the signature.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            LoginUtil.handleResult(0, RESULT_OK, getIntent());
        } else {
            // Every other answer type goes to the share side.
            ShareUtil.handleResult(getIntent());
        }
    }
}
