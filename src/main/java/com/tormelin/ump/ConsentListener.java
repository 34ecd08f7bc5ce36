package com.tormelin.ump;

/** The result of a consent-information update. */
public interface ConsentListener {
    /** Called by the consent platform with whether ads may be requested. */
    default void onResult(boolean canRequestAds) {
        onSuccess(canRequestAds);
    }

    default void onSuccess(boolean show) {
    }

    void onError();
}
