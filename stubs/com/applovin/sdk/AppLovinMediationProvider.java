package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not rebuilt here. */
public final class AppLovinMediationProvider {
    public static final String MAX = "max";

    private AppLovinMediationProvider() {
    }
}
