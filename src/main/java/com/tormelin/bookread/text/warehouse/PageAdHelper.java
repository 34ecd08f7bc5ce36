package com.tormelin.bookread.text.warehouse;

import com.tormelin.bookread.text.textpanel.TextPage;

/** Counts the pages prepared since the last ad page, to place an ad page every n pages. */
public class PageAdHelper {

    private int pagesSinceAd;

    public void reset() {
        pagesSinceAd = 0;
    }

    /**
     * True when an ad page goes after (next) or before the page at pageIndex: once everyCount
     * pages were prepared since the last ad, and never next to the first page of a chapter.
     */
    public boolean shouldInsertAd(int pageIndex, boolean next, int everyCount) {
        if (pageIndex <= 0 && !next) {
            return false;
        }
        return pagesSinceAd >= everyCount;
    }

    /** A page was added: an ad page restarts the count, a text page adds one. */
    public void onPageAdded(TextPage page) {
        if (page != null && page.hasAdvertiseParagraph()) {
            pagesSinceAd = 0;
        } else {
            pagesSinceAd++;
        }
    }
}
