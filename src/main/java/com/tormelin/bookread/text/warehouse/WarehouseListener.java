package com.tormelin.bookread.text.warehouse;

/** Told by the page preparer when a chapter it needs is not loaded yet. */
public interface WarehouseListener {
    void onChapterMissing(int chapterIndex);
}
