package com.tormelin.bookread.common;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.tormelin.bookread.setting.ReadSettings;

/**
 * Page geometry of the reader in pixels, worked out from the screen size and the margins in
 * {@link ReadSettings}: the page rectangle, the text insets inside it, and the battery bar.
 */
public class PageTurnHelper {

    /** Horizontal drag, in pixels, after which a touch turns the page. */
    public static final int SWIPE_THRESHOLD = 40;

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    private static int dp(int v) {
        return Math.round(v * density());
    }

    /** The whole page: the screen. */
    public static Rect getPageRect() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    /** Left, top, right and bottom text margins of the page. */
    public static Rect getMargins() {
        ReadSettings s = ReadSettings.getInstance();
        return new Rect(dp(s.getLeftPadding()), dp(s.getMarginTop()), dp(s.getRightPadding()), dp(s.getMarginBottom()));
    }

    /** The part of the page inside the text margins. */
    public static Rect getContentRect() {
        Rect page = getPageRect();
        Rect m = getMargins();
        return new Rect(page.left + m.left, page.top + m.top, page.right - m.right, page.bottom - m.bottom);
    }

    public static Rect getPagePadding() {
        return getMargins();
    }

    public static Rect getContentInsets() {
        return getMargins();
    }

    /** The battery and time bar at the bottom of the page. */
    public static Rect getBatteryRect() {
        Rect page = getPageRect();
        Rect m = getMargins();
        return new Rect(page.left + m.left, page.bottom - dp(20), page.right - m.right, page.bottom - dp(4));
    }

    /** A page x on the screen: laid-out lines already start at the left margin. */
    public static int convertX(int x) {
        return x;
    }

    public static int toXOffset(int x) {
        return convertX(x);
    }
}
