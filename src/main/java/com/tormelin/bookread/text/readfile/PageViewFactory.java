package com.tormelin.bookread.text.readfile;

import android.view.View;

/** Views placed on reader pages. */
public class PageViewFactory {

    /** A page view whose parts follow the day or night theme. */
    public interface PageViewSpec {
        /** The views to recolor when the theme changes. */
        View[] getSkinViews();
    }
}
