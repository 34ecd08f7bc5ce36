package com.tormelin.ump;

/** Told when the consent form has been handled. */
public interface ConsentResultCallback {
    void onResult(boolean canRequestAds);
}
