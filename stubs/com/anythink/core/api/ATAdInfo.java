package com.anythink.core.api;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): what an ad event reports about the ad shown (the stand-in never shows one). */
public class ATAdInfo {
}
