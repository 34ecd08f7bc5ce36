package com.tormelin.frame.activity;

/** Implemented by the application that owns the ActivityLifeManager. */
public interface ActivityLifeProvider {
    ActivityLifeManager getLifeManager();
}
