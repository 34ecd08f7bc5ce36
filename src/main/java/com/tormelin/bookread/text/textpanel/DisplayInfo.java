package com.tormelin.bookread.text.textpanel;

import android.content.res.Resources;
import android.view.View;

/**
 * Display state shared by the page views: the screen height, the battery level and whether the
 * page scrolls. Heights are in pixels.
 */
public class DisplayInfo {

    /** Told when the display data changed and the pages need laying out again. */
    public interface DisplayInfoListener {
        void onDataUpdated(boolean isRefresh);

        /** A tap on the content area of the page view. */
        void onContentClick(View view);

        void onContentLongClick(View view);
    }

    private static final DisplayInfo INSTANCE = new DisplayInfo();

    private int screenHeight;

    private float batteryLevel;

    private boolean shouldScroll;

    public static DisplayInfo getInstance() {
        return INSTANCE;
    }

    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    public void setBatteryLevel(float level) {
        batteryLevel = level;
    }

    public void setShouldScroll(boolean scroll) {
        shouldScroll = scroll;
    }

    /** Space above the first line: the status bar height unless the reader is full screen. */
    public float getTopInset() {
        if (com.tormelin.bookread.setting.ReadSettings.getInstance().isFullScreen()) {
            return 0;
        }
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Margin added above text on a scrolling page. */
    public float getTopMargin() {
        return shouldScroll ? 0 : getTopInset();
    }

    /** Height of the bottom bar of the page. */
    public float getValue() {
        return DrawHelper.getBarHeight();
    }

    /** Re-reads the screen height. */
    public void refresh() {
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
