package com.tormelin.bookread.text.readfile;

import android.app.Activity;

import com.tormelin.bookread.text.TextViewerActivity;

public class ChapterInfos {

    /** The chapter the activity shows, when it is the reader; otherwise null. */
    public static BookChapterInfo fromActivity(Activity activity) {
        return activity instanceof TextViewerActivity ? ((TextViewerActivity) activity).getCurrentChapterInfo() : null;
    }
}
