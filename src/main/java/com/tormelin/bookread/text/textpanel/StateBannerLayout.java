package com.tormelin.bookread.text.textpanel;

import android.graphics.Rect;

import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.view.Padding;

/** Padding of the battery and time bar: the page's side margins. */
public class StateBannerLayout {

    public static Padding getPadding() {
        Rect m = PageTurnHelper.getMargins();
        return new Padding(m.left, 0, m.right, 0);
    }
}
