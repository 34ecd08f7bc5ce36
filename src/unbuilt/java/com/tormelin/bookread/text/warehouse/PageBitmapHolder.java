package com.tormelin.bookread.text.warehouse;

import com.tormelin.bookread.text.textpanel.TextPage;

/** The page view as the chapter page manager sees it: its row of laid-out pages. */
public interface PageBitmapHolder extends PageProvider {

    /** Told when the view lets go of a page. */
    interface PageBitmapCallBack {
        void onPageReleased(TextPage page);
    }

    void setCallBack(PageBitmapCallBack callBack);

    /** The page on screen. */
    TextPage getCurrentPage();

    /** The page on screen; in the scroll mode with checkCenter, the page under the view's centre. */
    TextPage findCurrentPage(boolean checkCenter);

    /** The current page, or in the scroll mode the first visible one when first is true. */
    TextPage getPage(boolean first);

    void releasePage(TextPage page);

    void clear();

    void invalidate();
}
