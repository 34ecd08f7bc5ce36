package com.tormelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The main looper of a test that runs with the app's own Application (ApplicationReader). */
public final class Main {
    private Main() {
    }

    /**
     * Drops the looper guard that ApplicationReader.onCreate posts: it runs Looper.loop() inside a
     * task, which on a looper the test thread drives never returns. Call it before the first idle.
     */
    public static void dropLooperGuard() throws Exception {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
            Runnable callback = m.getCallback();
            if (callback != null && callback.getClass().getName().startsWith("com.tormelin.reader.ApplicationReader$")
                    && isGuard(callback.getClass())) {
                m.getTarget().removeCallbacks(callback);
                return;
            }
        }
    }

    private static boolean isGuard(Class<?> type) {
        try {
            type.getDeclaredMethod("exit", String.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Runs the main looper, letting background work go on, until done holds or ms have passed. */
    public static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** A tap given to the window at the centre of a view. */
    public static void tap(Activity activity, View view) {
        float[] at = centre(view);
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger moved up over a list, given to the window, as a user pulls it on at its end. */
    public static void dragUp(Activity activity, View view) {
        float[] at = centre(view);
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, at[0], at[1] - i * 20, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, at[0], at[1] - 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }
}
