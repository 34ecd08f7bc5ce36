package com.tormelin.frame.activity;

/** An activity with its own day and night modes, such as the reader. */
public interface DayModeHost {
    boolean isDayMode();
}
