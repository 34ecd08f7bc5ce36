package com.tormelin.bookread.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import viewhelper.ViewHelperImpl;

/**
 * Static facade forwarding each call unchanged to ViewHelperImpl.
 */
public class ReaderViewHelper {
    public static void prepareActivity(final Activity act) {
        ViewHelperImpl.prepareActivity(act);
    }

    public static void prepareView(View view) {
        ViewHelperImpl.prepareView(view);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        ViewHelperImpl.setViewBackground(view, drawable);
    }
}
