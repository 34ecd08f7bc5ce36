package com.tormelin.advertise.app;

/** When an ad was last watched to the end (elapsedRealtime). */
public class AdWatchRecord {
    public static long lastWatchTime;
}
