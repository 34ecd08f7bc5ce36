package com.tormelin.advertise.app;

/** The signed-in user's id, for ad requests that carry it. */
public class AdUserHelper {
    private static volatile String userId;

    public static void setUserId(Object id) {
        userId = id == null ? null : String.valueOf(id);
    }

    public static String getUserId() {
        return userId;
    }
}
