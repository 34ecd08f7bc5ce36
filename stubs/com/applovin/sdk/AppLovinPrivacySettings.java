package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not rebuilt here: no data is collected, so the "do not sell" choice changes nothing. */
public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setDoNotSell(boolean value, Context context) {
    }
}
