package com.jaygoo.widget;

/** Replacement for RangeSeekBar (JitPack com.github.Jay-Goo:RangeSeekBar, not served): hears the start of a drag, each move and its end. */
public interface OnRangeChangedListener {
    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);
}
