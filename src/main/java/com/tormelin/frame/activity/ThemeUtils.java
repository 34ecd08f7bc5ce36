package com.tormelin.frame.activity;

import android.view.View;

public class ThemeUtils {

    /** Day or night mode of the screen the view is on (see DayModeUtils). */
    public static boolean isDayMode(View view) {
        return DayModeUtils.isDayMode(view.getContext());
    }
}
