package com.jaygoo.widget;

import android.content.Context;

/** Replacement for RangeSeekBar (JitPack com.github.Jay-Goo:RangeSeekBar, not served): its Utils, under the shrunk name f; c converts dp to pixels. */
public final class f {
    private f() {
    }

    public static int c(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
