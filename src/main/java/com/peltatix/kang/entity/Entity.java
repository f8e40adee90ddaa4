/*
 * Holds the storage keys for the cached user profile and the user-sync flag.
 */
package com.peltatix.kang.entity;

public class Entity {

    /**
     * 同步个人信息
     */
    public final static String USERINFO = "userInfo";

    /**
     * 同步用户
     */
    public final static String USERSYNC = "userSync";

}
