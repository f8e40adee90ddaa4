package com.peltatix.kang.okhttp;

/**
 * The server's answer: {code, sub_code, sub_msg, data, req_id}.
 */
public class Result {
    private int code;
    private int sub_code;
    private String sub_msg;
    private Object data;
    private String req_id;

    public int getCode() {
        return code;
    }

    public int getSub_code() {
        return sub_code;
    }

    public String getSub_msg() {
        return sub_msg;
    }

    public Object getData() {
        return data;
    }

    public String getReq_id() {
        return req_id;
    }

    /**
     * Code 12: the token has expired and is to be renewed.
     */
    public boolean isTokenExpired() {
        return code == 12;
    }
}
