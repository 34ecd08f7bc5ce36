package com.tormelin.advertise.app;

/** When the last rewarded ad paid out (elapsedRealtime), for the freeze time before the next. */
public class AdvertiseTimer {
    public static long startElapsedTime;
}
