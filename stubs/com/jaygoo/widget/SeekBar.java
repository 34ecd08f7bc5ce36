package com.jaygoo.widget;

/** Replacement for RangeSeekBar (JitPack com.github.Jay-Goo:RangeSeekBar, not served): one thumb of the bar and its value. */
public class SeekBar {
    float value;

    public float getProgress() {
        return value;
    }
}
