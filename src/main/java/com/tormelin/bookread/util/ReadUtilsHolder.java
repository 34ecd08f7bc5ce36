package com.tormelin.bookread.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open reader and book detail screens that a book's bought state changed, so they
 * reload it.
 */
public class ReadUtilsHolder {

    public interface ReadUtilsListener {
        void onBookChanged(String bookId);
    }

    private static final List<ReadUtilsListener> listeners = new ArrayList<>();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void register(ReadUtilsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(ReadUtilsListener listener) {
        listeners.remove(listener);
    }

    /** Notifies every registered screen on the main thread. */
    public static void refreshBookState(final String bookId) {
        final List<ReadUtilsListener> copy;
        synchronized (ReadUtilsHolder.class) {
            copy = new ArrayList<>(listeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ReadUtilsListener listener : copy) {
                    listener.onBookChanged(bookId);
                }
            }
        });
    }
}
