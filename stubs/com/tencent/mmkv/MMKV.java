package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for MMKV (com.tencent:mmkv). The served MMKV keeps its data through native code
 * (libmmkv.so) that cannot load on the JVM under Robolectric, so this keeps the same key-value
 * calls in SharedPreferences files instead, one file per MMKV id.
 */
public class MMKV {
    private static Context appContext;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Remembers the application context; returns the folder the stores live in. */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getFilesDir().getParent() + "/shared_prefs";
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(appContext.getSharedPreferences(mmapID, Context.MODE_PRIVATE));
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        return apply(prefs.edit().putBoolean(key, value));
    }

    public SharedPreferences.Editor putInt(String key, int value) {
        return apply(prefs.edit().putInt(key, value));
    }

    public SharedPreferences.Editor putString(String key, String value) {
        return apply(prefs.edit().putString(key, value));
    }

    /** MMKV writes at once; so does this. */
    private static SharedPreferences.Editor apply(SharedPreferences.Editor editor) {
        editor.apply();
        return editor;
    }
}
