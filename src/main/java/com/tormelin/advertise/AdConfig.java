package com.tormelin.advertise;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.frame.ThreadHelper;

/**
 * The ad network the server chose for this user (adInitType: 1 AdMob, 2 TopOn), kept in prefs so
 * it is known at the next start before the user info arrives.
 */
public class AdConfig {
    private static final String SP_NAME = "advertise_config";
    private static final String KEY_AD_INIT_TYPE = "ad_init_type";
    private static int adInitType = -1;

    private static SharedPreferences prefs() {
        Context context = ThreadHelper.appContext;
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void setAdInitType(int type) {
        adInitType = type;
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putInt(KEY_AD_INIT_TYPE, type).apply();
        }
    }

    /** The saved type, or 0 when the server has not sent one yet. */
    public static synchronized int getAdType() {
        if (adInitType < 0) {
            SharedPreferences sp = prefs();
            if (sp == null) {
                return 0;
            }
            adInitType = sp.getInt(KEY_AD_INIT_TYPE, 0);
        }
        return adInitType;
    }

    public static boolean isConfigured() {
        return getAdType() > 0;
    }

    /** The configured type, or def when none is configured. */
    public static int getSdkOption(int def) {
        int type = getAdType();
        return type > 0 ? type : def;
    }
}
