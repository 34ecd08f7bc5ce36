package com.tormelin.bookread.returnpush;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.bookread.ReaderApp;
import com.tormelin.netprotocol.Response_200186;
import com.tormelin.beandata.readend.Response_400265;

/**
 * The offers shown when the reader of a book is left: the exit popup data and the buy-now data
 * received while reading, and the count of exits of the book, kept in preferences.
 */
public class ReturnPushManager {

    private final String bookId;

    /** Exit popup data of the current chapter. */
    public Response_200186 exitPopResponse;

    /** Buy-now data of the chapter end. */
    public Response_400265 readEndResponse;

    public ReturnPushManager(String bookId) {
        this.bookId = bookId;
    }

    private SharedPreferences prefs() {
        return ReaderApp.getContext().getSharedPreferences("return_push", Context.MODE_PRIVATE);
    }

    /** Counts one more exit from this book and remembers when it happened. */
    public void recordExit() {
        SharedPreferences p = prefs();
        p.edit().putInt("exits_" + bookId, p.getInt("exits_" + bookId, 0) + 1)
                .putLong("last_exit_" + bookId, System.currentTimeMillis()).apply();
    }

    /** Forgets the offers received, after one was shown. */
    public void reset() {
        exitPopResponse = null;
        readEndResponse = null;
    }
}
