package com.tormelin.advertise;

/** An ad view that follows the reader's day / night style. */
public interface AdStyleListener extends StyleChangeListener {
}
