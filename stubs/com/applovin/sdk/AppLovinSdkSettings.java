package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not rebuilt here: SDK settings, left at their defaults. */
public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }
}
