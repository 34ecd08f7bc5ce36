package com.tormelin.bookread.text.textpanel;

import android.os.Build;

public class DrawModeUtils {

    /** 1 draws pages with hardware acceleration, 0 in software (older systems). */
    public static int getDrawMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 1 : 0;
    }
}
