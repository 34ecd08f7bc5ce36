package com.tormelin.advertise;

/** An ad view that frees its network ad when removed. */
public interface AdDisposable {
    void dispose();
}
