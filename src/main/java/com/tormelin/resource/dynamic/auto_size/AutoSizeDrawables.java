package com.tormelin.resource.dynamic.auto_size;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;

/**
 * Drawables with a fixed pixel size (bitmaps) that screen fitting has to take into account,
 * registered by resource id as they are loaded.
 */
public class AutoSizeDrawables {
    /** View tag key marking views that have been fitted already. */
    static final int TAG_ADJUSTED = 0x7f5a0001;
    private static final SparseBooleanArray IDS = new SparseBooleanArray();

    public static boolean isAutoSizeable(Drawable drawable) {
        return drawable instanceof BitmapDrawable;
    }

    public static synchronized void register(int id, Drawable drawable) {
        IDS.put(id, true);
    }

    public static synchronized boolean isRegistered(int id) {
        return IDS.get(id);
    }
}
