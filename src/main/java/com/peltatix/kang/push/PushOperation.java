/*
 * Implements PushCallBack by persisting the push id. setPushId hops through RxJava, and savePushId
 * writes the id and the provider type to Hawk, but only when ProviderFactory returns a provider
 * for the context. Notification clicks are accepted and ignored.
 */
package com.peltatix.kang.push;

import android.content.Context;

import com.peltatix.kang.entity.Token;
import com.peltatix.kang.push.entity.PushMessage;
import com.peltatix.kang.push.thirdparty.ProviderFactory;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PushOperation implements PushCallBack {
    private Context context;

    public PushOperation(Context context) {
        this.context = context;
    }

    @Override
    public void setPushId(String pushId) {
        // Because of observeOn, savePushId runs on the Android main thread; subscribeOn only moves
        // the emission of the already-known value to the io scheduler.
        Observable.just(pushId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> savePushId(s));
    }

    private void savePushId(String pushId) {
        // If there is no provider for this context, nothing is stored and the push id is dropped.
        if (ProviderFactory.getProvider(context) != null) {
            Hawk.put(Constants.PUSH_ID, pushId);
            Hawk.put(Constants.PUSH_TYPE, ProviderFactory.getProvider(context).getType());
            Token.getInstance().needSign();
        }
    }

    @Override
    public void onNotificationMessageClicked(PushMessage pushMessage) {

    }
}
