package com.tormelin.bookread.text.textpanel;

import com.tormelin.bookread.setting.ReadSettings;

public class ThemeColors {

    /** Color of the state bar text for the current theme. */
    public static int getStateColor() {
        return ReadSettings.getInstance().getBannerColor();
    }
}
