package com.jaygoo.widget;

import android.content.Context;

/** Replacement for RangeSeekBar (JitPack com.github.Jay-Goo:RangeSeekBar, not served): its Utils; dp2px converts dp to pixels. */
public final class Utils {
    private Utils() {
    }

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
