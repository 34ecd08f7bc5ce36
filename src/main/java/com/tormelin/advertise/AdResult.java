package com.tormelin.advertise;

/** Loaded content in the AdListener callback style. */
public interface AdResult {
}
