/*
 * Keeps one process-wide instance, created by the first init call that gets a non-null context;
 * later calls leave it unchanged. getContext, getAppContext and getApp all return that stored
 * context, or null before init. The constructor prefers the application context, so the stored
 * context is not tied to one screen.
 */
package com.tormelin.bookread;

import android.content.Context;
import android.content.res.Resources;

/** The application context of the reading module, set once at start. */
public class ReaderApp {

    /** Default text size of the reader, in sp. */
    public static float fontSize = 18f;

    private static ReaderApp instance;

    private final Context context;

    private ReaderApp(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so two threads calling at once cannot both pass the null check and create two
     * instances.
     */
    public static synchronized void init(Context context) {
        if (instance == null && context != null) {
            instance = new ReaderApp(context);
        }
    }

    public static ReaderApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance == null ? null : instance.context;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context getApp() {
        return getContext();
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
