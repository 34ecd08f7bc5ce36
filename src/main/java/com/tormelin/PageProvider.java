package com.tormelin;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Gives the size a page of content can take: the view's width once it is laid out, else the
 * width of the display captured at create.
 */
public class PageProvider {
    private final int displayWidth;

    private PageProvider(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public static PageProvider create(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new PageProvider(metrics.widthPixels);
    }

    /** Width of view, or of the display while view has no width yet. */
    public static int getViewWidth(View view) {
        int width = view.getWidth();
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }
}
