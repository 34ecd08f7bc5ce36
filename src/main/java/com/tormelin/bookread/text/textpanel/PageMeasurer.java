package com.tormelin.bookread.text.textpanel;

import android.content.Context;

/**
 * Scroll and content state of the page view: the auto-scroll position and step, the scroll
 * state (-1001 when idle), and the flags the reader keeps across a reload (auto scroll, auto
 * play, chapter name shown, loading).
 */
public class PageMeasurer {

    public static final int STATE_IDLE = -1001;

    private final Context context;

    private int scrollY;

    private int scrollDelta;

    private int scrollState = STATE_IDLE;

    private boolean autoScroll;

    private int autoPlayBook;

    private boolean showChapterName;

    private boolean loadingContent;

    public PageMeasurer(Context context) {
        this.context = context;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public int getScrollDelta() {
        return scrollDelta;
    }

    public void setScrollDelta(int delta) {
        scrollDelta = delta;
    }

    /** The last scroll message, or STATE_IDLE. */
    public int getMessageWhat() {
        return scrollState;
    }

    public void setScrollState(int state) {
        scrollState = state;
    }

    /** The farthest a page may scroll: one screen height. */
    public int getMaxScroll() {
        return context == null ? Integer.MAX_VALUE : context.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public int getAutoPlayBook() {
        return autoPlayBook;
    }

    public void setAutoPlayBook(int autoPlayBook) {
        this.autoPlayBook = autoPlayBook;
    }

    public boolean isShowChapterName() {
        return showChapterName;
    }

    public void setShowChapterName(boolean show) {
        showChapterName = show;
    }

    public void setLoadingContent(boolean loading) {
        loadingContent = loading;
    }
}
