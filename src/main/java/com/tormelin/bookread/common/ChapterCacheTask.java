package com.tormelin.bookread.common;

import android.os.AsyncTask;

/** Downloads chapters ahead in the background; cancel stops it. */
public abstract class ChapterCacheTask extends AsyncTask<Void, Void, Void> {

    public void cancel() {
        cancel(true);
    }
}
