package com.tormelin.common.view;

/** A part of a screen that may take the back press. */
public interface BackPressHandler {
    /** True when the back press was handled here. */
    boolean handleBackPressed();
}
