package com.tormelin.commonlib;

/** The app-wide preferences file, usable once CommonLib.init has run (enabled). */
public class GlobalPrefs {
    public static boolean enabled;
    private static PreferenceHelper prefs;

    public static synchronized PreferenceHelper getPrefs() {
        if (prefs == null) {
            prefs = new PreferenceHelper("global_pref");
        }
        return prefs;
    }
}
