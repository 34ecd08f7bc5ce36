/*
 * Provides a linear layout manager whose smoothScrollToPosition builds its own
 * LinearSmoothScroller with a fixed pace per inch, so the scroll time follows the distance in
 * inches rather than the scroller's default speed.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/** LinearLayoutManager whose smooth scrolls go slower (about 100 ms per inch). */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel: 100 divided by the dpi gives 100 ms per inch, so
                // at 480 dpi each pixel takes about 0.21 ms and a 1000 px scroll about 208 ms.
                return 100f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
