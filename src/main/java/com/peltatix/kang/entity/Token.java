/*
 * Keeps the login token and secret key as a lazily created singleton backed by Hawk storage.
 * Loading moves values saved under older unprefixed keys to prefixed ones and copies the token
 * into WebView cookies. sync asks the server for a new token, stores it and reloads. needSign
 * reports whether either value is missing.
 */
package com.peltatix.kang.entity;

import android.webkit.CookieManager;

import com.peltatix.kang.okhttp.KangCallback;
import com.peltatix.kang.okhttp.KangHttpUtils;
import com.peltatix.kang.utils.Constants;
import com.orhanobut.hawk.Hawk;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

public class Token {
    public static final String SECRET_KEY = "flutter_secretKey";
    public static final String TOKEN = "flutter_token";

    private String token;

    private String secretKey;

    private int syncing = 0;

    private volatile static Token instance;

    /**
     * Each call reloads from storage while the token is empty, so a token saved after an earlier
     * empty load is picked up on the next call.
     */
    public static Token getInstance(){
        if(instance == null){
            instance = new Token();
        }

        if(StringUtils.isEmpty(instance.token)) {
            instance.init();
        }
        return instance;
    }

    /**
     * Fields are set on the static instance rather than through this, so init relies on
     * getInstance having created it.
     */
    public void init(){
        if(Hawk.contains(TOKEN)) {
            instance.token = Hawk.get(TOKEN);
        }else if(Hawk.contains("token")){
            instance.token = Hawk.get("token");
            if(StringUtils.isNotEmpty(instance.token)){
                Hawk.put(TOKEN, instance.token);
                Hawk.delete("token");
            }
        }
        if(Hawk.contains(SECRET_KEY)) {
            instance.secretKey = Hawk.get(SECRET_KEY);
        }else if(Hawk.contains("secretKey")){
            instance.secretKey = Hawk.get("secretKey");
            if(StringUtils.isNotEmpty(instance.secretKey)){
                Hawk.put(SECRET_KEY, instance.secretKey);
                Hawk.delete("secretKey");
            }
        }
        // Pushing the token as a cookie lets the H5 pages and the server's other WebView pages
        // send it. A null token yields "token=null".
        synCookies(Constants.getBASE_URL() + Constants.getH5_URL(), "token=" + token);
        synCookies(Constants.getBASE_URL(), "token=" + token);
    }

    //同步到cookie
    private void synCookies(String url, String tokenStr) {
        try {
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            manager.setCookie(url, tokenStr);
            manager.flush();
        } catch (Exception e) {
        }
    }

    public synchronized void sync(){
        // The counter allows four requests without a success before further calls return early; a
        // success resets it to zero, while errors leave it as it is.
        if(syncing > 3) {
            return;
        }
        syncing++;
        KangHttpUtils.post("hxk.bdg.token.new", null, new KangCallback() {
            @Override
            protected void responseObject(Object da, int id) {
                super.responseObject(da, id);
                syncing = 0;
                // The response's text becomes the stored token, and init then reloads it and
                // refreshes the cookies.
                Hawk.put(TOKEN, String.valueOf(da));
                Token.getInstance().init();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }

    /**
     * Both fields and stored values are cleared, so the next getInstance finds nothing in storage
     * and the token stays null.
     */
    public void clear(){
        token = null;
        secretKey = null;
        Hawk.delete(TOKEN);
        Hawk.delete(SECRET_KEY);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * 是否需要签名后访问
     * @return boolean
     */
    public boolean needSign(){
        return StringUtils.isEmpty(token) || StringUtils.isEmpty(secretKey);
    }
}
