package com.tormelin.bookread.text.readfile;

import android.view.View;

/** Views placed on reader pages. */
public class PageViewFactory {

    /** A page view whose parts follow the day or night theme. */
    public interface PageViewSpec {
        /** The views to recolor when the theme changes; null when there are none. */
        default View[] getSkinViews() {
            return PageViewHelper.getViews(this);
        }

        /** The page asks the view to reload what it shows. */
        default void onRefresh() {
        }
    }
}
