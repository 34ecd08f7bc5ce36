package com.tormelin.reader.shelf;

import android.view.MotionEvent;

/** A page that may take a touch before the host activity dispatches it. */
public interface ShelfTouchDispatcher {
    /** True when the page consumed the event. */
    boolean dispatchTouchEvent(MotionEvent event);
}
