package com.tormelin.bookread.text.warehouse;

import com.tormelin.bookread.text.textpanel.PageBitmapList;
import com.tormelin.bookread.text.textpanel.TextPage;

/** The page row that the page preparer fills. */
public interface PageProvider {

    /** The row of pages around the current one. */
    PageBitmapList<TextPage> getPageBitmaps();

    /**
     * Puts page after prePage (forward) or before it, or as the first page of a new row when
     * prePage is null; returns true when the page was placed in the row.
     */
    boolean switchPage(TextPage prePage, TextPage page, boolean scrollForward);

    default boolean addPageBitmap(TextPage prePage, TextPage page, boolean next) {
        return switchPage(prePage, page, next);
    }
}
