package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.tormelin.bookread.common.PageTurnHelper;

/**
 * Text panel measures in pixels, set from the screen once at start and again when the reader
 * opens: the left x where lines start (BASE), the paddings around the text and the bar heights.
 */
public class PanelMetrics {

    /** x of a line's first character. */
    public static int BASE;

    /** Space kept free at the right end of a line. */
    public static int MARGIN;

    public static int paddingLeft;

    public static int paddingRight;

    public static int topPadding;

    public static int bottomPadding;

    /** Height of the top bar. */
    public static int height;

    /** Space under the last line, above the battery bar. */
    public static int panelBottomOffset;

    public static void measure(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float d = dm.density;
        paddingLeft = PageTurnHelper.getMargins().left;
        paddingRight = PageTurnHelper.getMargins().right;
        BASE = paddingLeft;
        MARGIN = Math.round(2 * d);
        topPadding = Math.round(24 * d);
        bottomPadding = Math.round(24 * d);
        height = Math.round(24 * d);
        panelBottomOffset = Math.round(8 * d);
    }

    public static void init(Activity activity) {
        measure(activity);
    }
}
