package com.tormelin.reader.shelf;

import com.tormelin.reader.adapter.BookShelfAdapter;

import java.lang.ref.WeakReference;

/** Keeps the shelf list whose ad views must be destroyed when the main screen goes. */
public class ShelfAdHelper {
    private static WeakReference<BookShelfAdapter> adapterRef;

    public static void register(BookShelfAdapter adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    /** Destroys the shelf's ad views. */
    public static void release() {
        BookShelfAdapter adapter = adapterRef == null ? null : adapterRef.get();
        if (adapter != null) {
            adapter.clearPendingAds();
        }
        adapterRef = null;
    }
}
