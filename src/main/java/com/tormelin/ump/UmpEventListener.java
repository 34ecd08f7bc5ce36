package com.tormelin.ump;

/** Told when the consent step has finished and waiting work may go on. */
public interface UmpEventListener {
    void onEvent();

    default void onConsentFinished() {
        onEvent();
    }
}
