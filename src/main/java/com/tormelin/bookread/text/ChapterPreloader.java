package com.tormelin.bookread.text;

import android.app.Activity;

import com.tormelin.bookread.viewmodel.ReadChapterViewModel;

/** Downloads the chapters after the given one, for a book read online. */
public class ChapterPreloader {

    public static void preload(String bookId, int chapterIndex, ReadChapterViewModel model, Activity activity) {
        if (model == null || activity == null || activity.isFinishing() || bookId == null) {
            return;
        }
        model.prefetchChapters(chapterIndex);
    }
}
