package com.tormelin.common.view;

/** A part of a screen that may take the back press. */
public interface BackPressHandler {
    /** False when the back press was handled here; true lets the screen handle it. */
    boolean handleBackPressed();
}
