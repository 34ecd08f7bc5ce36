package com.tormelin.advertise;

/** Whether an ad attached over the current screen (the splash ad) is showing. */
public class AdvertiseAttachActivity {
    public static volatile boolean isShowing;
}
