package com.tormelin.commonlib.utils;

import android.text.TextUtils;

import com.tormelin.commonlib.common.ResourceUtil;

import java.util.Locale;

/**
 * String formatting with the English locale, so digits are never localised in keys, paths and urls.
 */
public class FormatUtil {

    public static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    /** Formats the string resource resId with args. */
    public static String formatRes(int resId, Object... args) {
        return format(ResourceUtil.getString(resId), args);
    }

    public static String formatString(int resId, Object... args) {
        return formatRes(resId, args);
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** Formats the string resource resId with args. */
    public static String format(int resId, Object... args) {
        return formatRes(resId, args);
    }
}
