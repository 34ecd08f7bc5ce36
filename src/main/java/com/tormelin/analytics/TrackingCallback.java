package com.tormelin.analytics;

public interface TrackingCallback {
    /**
     * A signal with no arguments. It carries no result or error.
     */
    void onTracked();

    /** The tracked item was shown. */
    default void onTrackShow() {
        onTracked();
    }
}
