package com.tormelin.bookread.text;

import android.app.Activity;

import com.tormelin.bookread.viewmodel.ReadChapterViewModel;

/** Loads the given chapter of a book read online into the reader, buying it where auto-buy allows. */
public class ChapterPreloader {

    public static void preload(String bookId, int chapterIndex, ReadChapterViewModel model, Activity activity) {
        if (model == null || activity == null || activity.isFinishing() || bookId == null) {
            return;
        }
        if (activity instanceof TextViewerActivity) {
            ((TextViewerActivity) activity).loadChapter(chapterIndex, 0, null);
        }
    }
}
