package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not rebuilt here: what initialisation reports (nothing more is read). */
public class AppLovinSdkConfiguration {
}
