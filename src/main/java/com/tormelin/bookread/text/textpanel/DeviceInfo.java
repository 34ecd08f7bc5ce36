package com.tormelin.bookread.text.textpanel;

import android.content.res.Resources;

/** Screen facts the page builder needs. */
public class DeviceInfo {

    /** Height of the navigation bar that can cover the page bottom, in pixels. */
    public static int getBottomInset() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
