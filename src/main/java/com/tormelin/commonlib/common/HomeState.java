package com.tormelin.commonlib.common;

/** State of the home screen shared with the screens it opens. */
public class HomeState {
    /** Set once the home tabs have been built. */
    public static boolean tabReady;
}
