/*
 * Declares a static getViews method typed to return Android views for a page spec.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;

public final class PageViewHelper {

    public static View[] getViews(PageViewFactory.PageViewSpec pageViewSpec) {
        return null;
    }
}
