package com.peltatix.kang.entity;

import com.google.gson.Gson;
import com.peltatix.kang.utils.MathUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A gateway call: the method and its business parameters as JSON text, signed with the token's
 * secret key.
 */
public class HttpParams {
    private String method;
    private String params;

    public void init(String method, String paramsJson) {
        this.method = method;
        this.params = paramsJson;
    }

    /**
     * "method" comes from the map when it has one; the parameters from "params" when present (a
     * String as it is, anything else as its JSON), else the whole map as JSON.
     */
    public void init(HashMap<String, Object> map) {
        if (map.containsKey("method")) {
            method = String.valueOf(map.get("method"));
        }
        if (map.containsKey("params")) {
            Object value = map.get("params");
            params = value instanceof String ? (String) value : new Gson().toJson(value);
        } else {
            params = new Gson().toJson(map);
        }
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParams() {
        return params;
    }

    /**
     * The gateway body: method, params, token, timestamp and their sign.
     */
    public Map<String, Object> getMap() {
        Token token = Token.getInstance();
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("method", method);
        map.put("params", params);
        map.put("token", token.getToken());
        map.put("timestamp", timestamp);
        map.put("sign", MathUtils.md5(method + params + token.getToken() + timestamp + token.getSecretKey()));
        return map;
    }
}
