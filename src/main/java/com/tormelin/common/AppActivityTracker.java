package com.tormelin.common;

/** ActivityStackManager under the name the ad actions use. */
public class AppActivityTracker extends ActivityStackManager {
}
