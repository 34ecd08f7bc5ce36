/*
 * Swaps a view's background without losing the padding the view had.
 */
package com.tormelin.bookread.common;

import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundUtils {

    /** Sets the background keeping the view's padding. */
    public static void setBackground(View view, Drawable background) {
        int l = view.getPaddingLeft();
        int t = view.getPaddingTop();
        int r = view.getPaddingRight();
        int b = view.getPaddingBottom();
        // setBackground can replace the padding with the drawable's own padding, so the saved
        // values are put back right after it.
        view.setBackground(background);
        view.setPadding(l, t, r, b);
    }
}
