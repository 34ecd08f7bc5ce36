package com.tormelin.bookread.text.readfile;

import android.app.Activity;

import com.tormelin.bookread.text.TextViewerActivity;

/** Starts buying the whole book from a pay panel action. */
public class FullBuyLauncher {

    public static void launch(Activity activity, ChapterData action) {
        if (activity instanceof TextViewerActivity && !activity.isFinishing()) {
            ((TextViewerActivity) activity).onHalfScreenAction(action);
        }
    }
}
