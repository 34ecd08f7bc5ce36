package com.tormelin.reader.suspension;

import android.os.Handler;
import android.os.Looper;

/**
 * Lists report their scrolling here: the floating welfare entry steps aside while a list
 * scrolls and comes back one second after the last report.
 */
public class SuspensionHelper {
    private static final long SHOW_DELAY = 1000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable showAgain = () -> SuspensionManager.getInstance().setScrolling(false);

    public static void notifyScrolling() {
        SuspensionManager.getInstance().setScrolling(true);
        handler.removeCallbacks(showAgain);
        handler.postDelayed(showAgain, SHOW_DELAY);
    }

    public static void notifyScroll() {
        notifyScrolling();
    }

    public static void onScroll() {
        notifyScrolling();
    }
}
