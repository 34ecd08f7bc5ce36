/*
 * Passes locale lookup and context wrapping on to ActivityUtils, so callers can use either class
 * name.
 */
package com.tormelin.commonlib.utils;

import android.content.Context;

import com.tormelin.commonlib.common.ActivityUtils;

import java.util.Locale;

public class LocaleUtils {

    public static Locale getLocale(Context context) {
        return ActivityUtils.getLocale(context);
    }

    public static Context wrapContext(Context base) {
        return ActivityUtils.wrapContext(base);
    }
}
