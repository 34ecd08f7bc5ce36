package com.tormelin.bookread.text;

/** State of the half-screen buy panel; reset before a new panel is shown. */
public class HalfScreenState {

    private static boolean showing;

    public static void setShowing(boolean value) {
        showing = value;
    }

    public static boolean isShowing() {
        return showing;
    }

    public static void reset() {
        showing = false;
    }
}
