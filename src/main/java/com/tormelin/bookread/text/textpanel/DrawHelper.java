package com.tormelin.bookread.text.textpanel;

import android.content.res.Resources;

/** Sizes used when drawing the page. */
public class DrawHelper {

    /** Height of the battery and time bar under the text, in pixels. */
    public static int getBarHeight() {
        return Math.round(20 * Resources.getSystem().getDisplayMetrics().density);
    }
}
