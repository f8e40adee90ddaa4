// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: shareToQQ hands the share
// to the QQ app for a result; the app's answer comes back to the host's onActivityResult and
// handleResultData turns it into the listener's call. Its "result" extra is complete, cancel or
// error (with "error_detail"); no data is a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("appid", appId);
        try {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ not found", e.getMessage()));
        }
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String result = data == null ? "cancel" : data.getStringExtra("result");
        if ("complete".equals(result)) {
            listener.onComplete(data.getExtras());
        } else if ("error".equals(result)) {
            listener.onError(new UiError(-1, "share failed", data.getStringExtra("error_detail")));
        } else {
            listener.onCancel();
        }
        return true;
    }
}
