/*
 * Sends a reader menu analytics event carrying the chapter name, skipping nulls and repeats of the
 * last chapter sent.
 */
package com.tormelin.bookread.util;

import android.os.Bundle;

import com.tormelin.bookread.ReaderApp;
import com.tormelin.commonlib.analytics.AnalyticsManager;


/** Reports which chapter the reader menu was opened in, once per chapter. */
public class MenuChapterTracker {

    private String lastChapter;

    public void track(String chapterName) {
        // Opening the menu in chapters A, A, B sends two events; A again afterwards sends a third.
        if (chapterName == null || chapterName.equals(lastChapter)) {
            return;
        }
        lastChapter = chapterName;
        Bundle params = new Bundle();
        params.putString("chapter", chapterName);
        AnalyticsManager.getAnalyticsApi().onEvent(ReaderApp.getContext(), "reader_menu_chapter", params);
    }
}
