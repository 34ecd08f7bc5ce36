package com.tormelin.advertise;

/** Ad formats (order follows the server's type codes 1..7). */
public enum AdType {
    BANNER, NATIVE, REWARDED_VIDEO, SPLASH, NATIVE_VIDEO, INTERSTITIAL, NORMAL_BANNER
}
