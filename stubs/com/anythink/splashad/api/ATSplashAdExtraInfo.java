package com.anythink.splashad.api;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): extra details of a splash ad's dismissal. */
public class ATSplashAdExtraInfo {
}
