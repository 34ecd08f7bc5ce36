package com.tormelin.bookread.text;

import android.app.Activity;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;

/**
 * The chapter on screen of a book read online is loaded into the reader again, bought where auto-buy
 * allows; for another chapter the chapters after it are downloaded.
 */
public class ChapterPreloader {

    public static void preload(String bookId, int chapterIndex, ReadChapterViewModel model, Activity activity) {
        if (model == null || activity == null || activity.isFinishing() || bookId == null) {
            return;
        }
        BookChapterInfo current = activity instanceof TextViewerActivity
                ? ((TextViewerActivity) activity).getCurrentChapterInfo() : null;
        if (current != null && current.chapterIndex == chapterIndex) {
            ((TextViewerActivity) activity).loadChapter(chapterIndex, 0, null);
        } else {
            model.prefetchChapters(chapterIndex);
        }
    }
}
