package com.tormelin.commonlib;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

import app.config.AppConfig;

/**
 * Typed reads and writes of one SharedPreferences file. getInstance (also getPreferences,
 * getPreference, getPrefs) is the app's common file, getSettings the "setting" file. The
 * flags are set by CommonLib.init, once a context is there to open the files.
 */
public class PreferenceHelper {
    public static final boolean DEBUG = AppConfig.DEBUG;
    public static boolean initialized;
    public static boolean isInitialized;
    public static boolean isReady;
    public static boolean enabled;
    /** Whether the reader shows the chapter-expiry notice once per chapter. */
    public static boolean expireCheckEnabled = true;

    private static final String KEY_JUMP_STORE_TAB = "jump_store_tab";
    private static PreferenceHelper common;
    private static PreferenceHelper settings;

    private final String name;

    public PreferenceHelper(String name) {
        this.name = name;
    }

    static void init() {
        initialized = true;
        isInitialized = true;
        isReady = true;
        enabled = true;
    }

    public static synchronized PreferenceHelper getInstance() {
        if (common == null) {
            common = new PreferenceHelper("common_pref");
        }
        return common;
    }

    public static PreferenceHelper getPreferences() {
        return getInstance();
    }

    public static PreferenceHelper getPreference() {
        return getInstance();
    }

    public static PreferenceHelper getPrefs() {
        return getInstance();
    }

    public static synchronized PreferenceHelper getSettings() {
        if (settings == null) {
            settings = new PreferenceHelper("setting");
        }
        return settings;
    }

    /** The app's MMKV key-value store. */
    public static MMKV getMmkv() {
        return MMKV.defaultMMKV();
    }

    private SharedPreferences sp() {
        return AppConfig.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    /** A copy of the stored set, so callers may change it. */
    public Set<String> getStringSet(String key, Set<String> defValue) {
        Set<String> value = sp().getStringSet(key, null);
        return value == null ? defValue : new HashSet<>(value);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        sp().edit().putStringSet(key, value).apply();
    }

    /** Store tab to open next time the store shows, -1 for none. */
    public int getJumpStoreTab() {
        return getInt(KEY_JUMP_STORE_TAB, -1);
    }

    public void setJumpStoreTab(int index) {
        putInt(KEY_JUMP_STORE_TAB, index);
    }
}
