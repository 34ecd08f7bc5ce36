package com.tormelin.bookread.text.warehouse;

import com.tormelin.bookread.text.readfile.BookChapterInfo;

/** A posted check for a chapter that was missing when pages were prepared. */
public abstract class MissCallbackTask implements Runnable {

    /** The chapter the task is about; the task clears it when it runs. */
    public BookChapterInfo chapterInfo;

    protected abstract void doWork();

    @Override
    public void run() {
        doWork();
    }
}
