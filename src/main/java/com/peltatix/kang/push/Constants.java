/*
 * Holds the shared keys and codes for push handling. These are the notification channel id and
 * name with its notification id, the Hawk storage keys that PushOperation writes, the provider
 * type codes, and the callback codes.
 */
package com.peltatix.kang.push;

public class Constants {
    public static final String PAYLAOD = "04";

    public static final String LOAD_URL = "loadUrl";

    public static final int CALLBACK_PID = 1;

    public static final int CALLBACK_PAYLOAD = 2;

    public static final int CALLBACK_CID = 3;

    public static final int CALLBACK_ISONLINE = 4;

    public final static int PUSH_NOTIFICATION_ID = 1;

    public final static String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";

    public final static String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";

    /**
     * Hawk key under which PushOperation stores the device push id.
     */
    public final static String PUSH_ID = "PushId";

    /**
     * Hawk key for the provider's getType() value, stored next to the push id.
     */
    public final static String PUSH_TYPE = "PushType";

    /**
     * Provider type codes, the candidate values for what is stored under PUSH_TYPE.
     */
    public final static int GT_TYPE = 1;

    public final static int XM_TYPE = 2;

    public final static int HW_TYPE = 3;

    public final static int VIVO_TYPE = 3;

}
