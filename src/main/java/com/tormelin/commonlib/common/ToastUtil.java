/*
 * Every text path ends in the private show(text, duration), and every path, views included, goes
 * through runOnMain. The many public names are aliases that forward to show, showLong, showDebug
 * or showView, so they all behave the same way. Toasts are built with AppConfig.appContext, so
 * callers do not need an activity.
 */
package com.tormelin.commonlib.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.config.AppConfig;

/**
 * Shows toasts with the app context. Calls from any thread are posted to the main thread; empty
 * texts are not shown.
 */
public class ToastUtil {
    /**
     * A handler on the main looper, created when the class loads, lets a post from any thread run
     * on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(ResourceUtil.getString(resId));
    }

    public static void showLong(int resId) {
        show(ResourceUtil.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showToastText(CharSequence text) {
        show(text);
    }

    public static void showMessageRes(int resId) {
        show(resId);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showResToast(int resId) {
        show(resId);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    /** Shown in debug builds only. */
    public static void showDebug(CharSequence text) {
        // With AppConfig.DEBUG false the text is dropped entirely and nothing is posted.
        if (AppConfig.DEBUG) {
            show(text);
        }
    }

    public static void showDebugToast(CharSequence text) {
        showDebug(text);
    }

    /** Shows the view as a centred toast. */
    public static void showView(final View view) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The view is shown as passed in, so a caller must not reuse the same view for two
                // toasts at once.
                Toast toast = new Toast(AppConfig.appContext);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void showViewToast(View view) {
        showView(view);
    }

    private static void show(final CharSequence text, final int duration) {
        // TextUtils.isEmpty is true for null as well as for length 0, so a null text, or a
        // resource that resolves to an empty string, is silently ignored.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppConfig.appContext, text, duration).show();
            }
        });
    }

    private static void runOnMain(Runnable task) {
        // On the main thread the toast is shown before the call returns. From other threads it is
        // posted, so it appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    /**
     * The int overload of showMessage treats its argument as a string resource id, unlike the
     * CharSequence overload.
     */
    public static void showMessage(int resId) {
        show(resId);
    }
}
