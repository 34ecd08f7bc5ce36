package com.tormelin.advertise;

/** A loaded view ad in the AdListener callback style. */
public abstract class AdvertiseViewResult extends AdvertiseResult {
}
