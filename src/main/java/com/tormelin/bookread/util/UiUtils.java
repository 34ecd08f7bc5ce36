/*
 * Static shortcuts that pass dp-to-pixel conversion, keyboard hiding and click throttling straight
 * through to BitmapUtil, adding no logic of their own.
 */
package com.tormelin.bookread.util;

import android.widget.EditText;

public class UiUtils {

    public static int dp2px(float dp) {
        return BitmapUtil.dpToPx(dp);
    }

    public static void hideKeyboard(EditText edit) {
        BitmapUtil.hideKeyboard(edit);
    }

    /** See {@link BitmapUtil#isClickAllowed(int, int)}. */
    public static boolean isClickAllowed(int key, int intervalMs) {
        return BitmapUtil.isClickAllowed(key, intervalMs);
    }
}
