package com.tormelin.bookread.text.warehouse;

import com.tormelin.bookread.text.textpanel.TextPage;

/** The page view as the chapter page manager sees it: its row of laid-out pages. */
public interface PageBitmapHolder extends PageProvider {

    /** Told when the view lets go of a page. */
    interface PageBitmapCallBack {
        void onPageReleased(TextPage page);
    }

    void setPageBitmapCallBack(PageBitmapCallBack callBack);

    default void setCallBack(PageBitmapCallBack callBack) {
        setPageBitmapCallBack(callBack);
    }

    /** The page on screen. */
    TextPage getCurrentPage();

    /** The page the reader is on: in the scroll mode the one at the scroll position. */
    TextPage getCurrentPageBitmap();

    /** The page on screen; in the scroll mode with centerCheck, the page under the view's centre. */
    TextPage getCenterPage(boolean centerCheck);

    default TextPage findCurrentPage(boolean checkCenter) {
        return getCenterPage(checkCenter);
    }

    default TextPage getPage(boolean checkCenter) {
        return getCenterPage(checkCenter);
    }

    /** Lays the page row out again after pages were added or dropped. */
    void updatePages();

    /** Told when a page finished drawing its content. */
    void onPageBitmapReady(TextPage page);

    /** Detaches the page from the view and hands it to the callback. */
    void releasePage(TextPage page);

    /** Lets go of a page that leaves the row. */
    void showPage(TextPage page);

    /** Releases every page of the row. */
    void releaseCache();

    default void clear() {
        releaseCache();
    }

    void invalidate();
}
