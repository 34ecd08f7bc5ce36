package com.tormelin.bookread.text;

import com.tormelin.bookread.lib.util.LogUtil;

/** Handles a batch buy that failed: the failure is reported with the book and chapter. */
public class PageErrorHandler {

    public static void handle(Object source, BatchBuyUtil.BatchBuyInfo info) {
        String what = info == null ? "unknown" : info.bookId + "/" + info.chapterId;
        LogUtil.report(new Throwable("batch buy failed: " + what));
    }
}
