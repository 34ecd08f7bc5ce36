package com.tormelin.advertise.admob;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.tormelin.advertise.admob";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
