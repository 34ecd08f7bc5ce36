package com.tormelin.bookread.text.textpanel;

import android.graphics.Rect;

import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.view.Padding;

/** Padding of the page's chapter name panel: the page margins. */
public class ReadLayoutHelper {

    public static Padding getPagePadding() {
        Rect m = PageTurnHelper.getMargins();
        return new Padding(m.left, 0, m.right, 0);
    }
}
