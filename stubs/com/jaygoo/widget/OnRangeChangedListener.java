package com.jaygoo.widget;

/** Replacement for RangeSeekBar (JitPack com.github.Jay-Goo:RangeSeekBar, not served): c is the start of a drag, onRangeChanged each move, a the end. */
public interface OnRangeChangedListener {
    void a(RangeSeekBar view, boolean isLeft);

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void c(RangeSeekBar view, boolean isLeft);
}
