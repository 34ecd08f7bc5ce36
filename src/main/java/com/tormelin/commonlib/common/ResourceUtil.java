package com.tormelin.commonlib.common;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.config.AppConfig;

/**
 * Reads the app's resources through the app context, so translated and replaced resources are
 * the ones returned.
 */
public class ResourceUtil {

    public static String getString(int resId) {
        return AppConfig.context.getString(resId);
    }

    /** The string resource formatted with args. */
    public static String getString(int resId, Object... args) {
        return AppConfig.context.getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getFormatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(AppConfig.context, resId);
    }

    public static float getDimension(int resId) {
        return AppConfig.context.getResources().getDimension(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(AppConfig.context, resId);
    }

    public static boolean getBoolean(int resId) {
        return AppConfig.context.getResources().getBoolean(resId);
    }

    public static boolean getBool(int resId) {
        return getBoolean(resId);
    }

    public static int getInt(int resId) {
        return AppConfig.context.getResources().getInteger(resId);
    }

    public static Integer getInteger(int resId) {
        return getInt(resId);
    }

    /** The array's entries; an entry that names a resource (the note menu's strings) gives its id. */
    public static int[] getIntArray(int resId) {
        TypedArray typed = AppConfig.context.getResources().obtainTypedArray(resId);
        int[] values = new int[typed.length()];
        for (int i = 0; i < values.length; i++) {
            int id = typed.getResourceId(i, 0);
            values[i] = id != 0 ? id : typed.getInt(i, 0);
        }
        typed.recycle();
        return values;
    }

    /** The drawable resource tinted with color; the shared resource itself is left as it is. */
    public static Drawable getTintedDrawable(int color, int resId) {
        return DrawableUtils.tintDrawable(color, getDrawable(resId));
    }

    public static Drawable tintDrawable(int color, int resId) {
        return getTintedDrawable(color, resId);
    }
}
