package com.tormelin.common;

import android.view.View;

public class SkinUtils {

    /** Shows view in day or night colours (see ViewHelper.setDayMode). */
    public static void applySkin(View view, boolean dayMode) {
        ViewHelper.setDayMode(view, dayMode);
    }
}
