package com.tormelin.advertise;

/** Told when ads are switched on or off. */
public interface AdStatusListener {
    void onStatusChanged(boolean enabled);
}
