/*
 * Base for push providers: it stores a push id and asks subclasses for a type, while the
 * constructor ignores its context.
 */
package com.peltatix.kang.push.thirdparty;

import android.content.Context;

public abstract class PushProvider {
    protected String pushId;

    public PushProvider(Context context) {


    }

    public abstract Integer getType();

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
