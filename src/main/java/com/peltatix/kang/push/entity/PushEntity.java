/*
 * Keeps the push id and push type in one lazily created process-wide instance. Its fields start as
 * null and 0 until the setters fill them.
 */
package com.peltatix.kang.push.entity;

public class PushEntity {

    private static PushEntity instance;
    private String pushID;
    private int pushType;

    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static PushEntity getInstance() {
        if (instance == null) {
            instance = new PushEntity();
        }
        return instance;
    }
}
