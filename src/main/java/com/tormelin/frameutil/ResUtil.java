/*
 * Each method passes its arguments unchanged to the ResourceUtil method of the same name and
 * returns its result; getTintedDrawable takes the color first and the resource id second.
 */
package com.tormelin.frameutil;

import android.graphics.drawable.Drawable;

import com.tormelin.commonlib.common.ResourceUtil;

/** Resource reads for the pay views; see ResourceUtil. */
public class ResUtil {

    public static int getColor(int resId) {
        return ResourceUtil.getColor(resId);
    }

    public static float getDimension(int resId) {
        return ResourceUtil.getDimension(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ResourceUtil.getDrawable(resId);
    }

    public static String getString(int resId) {
        return ResourceUtil.getString(resId);
    }

    public static Drawable getTintedDrawable(int color, int resId) {
        return ResourceUtil.getTintedDrawable(color, resId);
    }
}
