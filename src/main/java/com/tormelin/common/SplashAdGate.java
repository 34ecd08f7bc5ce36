package com.tormelin.common;

/**
 * Keeps ads from showing on return to the app while blocked, for example while a full-screen
 * flow of the app's own is running.
 */
public class SplashAdGate {
    public static final SplashAdGate INSTANCE = new SplashAdGate();
    private volatile boolean blocked;

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
