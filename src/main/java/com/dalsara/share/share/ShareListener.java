/*
 * Share callbacks for success, a failure message, cancel and a missing platform app; shareRequest
 * is optional.
 */
package com.dalsara.share.share;

public abstract class ShareListener {

    public void shareRequest() {
    }

    public abstract void shareSuccess();

    public abstract void shareFailure(String e);

    public abstract void shareCancel();

    public abstract void notInstall(int platform);
}
