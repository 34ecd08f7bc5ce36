package com.jaygoo.widget;

/** Replacement for RangeSeekBar (JitPack com.github.Jay-Goo:RangeSeekBar, not served): OnRangeChangedListener under the shrink names of a second build, where b is onRangeChanged. */
public interface b_2 extends OnRangeChangedListener {
    void b(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    @Override
    default void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        b(view, leftValue, rightValue, isFromUser);
    }
}
