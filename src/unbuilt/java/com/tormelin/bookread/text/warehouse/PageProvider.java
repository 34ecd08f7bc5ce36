package com.tormelin.bookread.text.warehouse;

import com.tormelin.bookread.text.textpanel.PageBitmapList;
import com.tormelin.bookread.text.textpanel.TextPage;

/** The page row that the page preparer fills. */
public interface PageProvider {

    /** The row of pages around the current one. */
    PageBitmapList<TextPage> getPageBitmaps();

    /**
     * Puts page after prePage (next) or before it; returns true when the two pages belong to
     * different chapters.
     */
    boolean addPageBitmap(TextPage prePage, TextPage page, boolean next);
}
