/*
 * Adapts the QQ SDK's IUiListener to a ShareListener by forwarding complete, error and cancel.
 * Each forward is skipped when no listener was given, and warnings are ignored.
 */
package com.dalsara.share.share.instance;

import com.dalsara.share.share.ShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 监听
 */
public class QQShareListener implements IUiListener {

    ShareListener shareListener;

    public QQShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    @Override
    public void onComplete(Object o) {
        if (shareListener != null)
            shareListener.shareSuccess();
    }

    @Override
    public void onError(UiError uiError) {
        // A null UiError still reports failure, with a fixed message in place of errorDetail.
        if (shareListener != null)
            shareListener.shareFailure(uiError == null ? "QQ share failed" : uiError.errorDetail);
    }

    @Override
    public void onCancel() {
        if (shareListener != null)
            shareListener.shareCancel();
    }

    @Override
    public void onWarning(int i) {

    }

}
