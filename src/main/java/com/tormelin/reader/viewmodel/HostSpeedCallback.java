package com.tormelin.reader.viewmodel;

/** Told when the host speed check is done (the faster host has been saved). */
public interface HostSpeedCallback {
    void onSuccess();
}
