/*
 * Source of drawables looked up by resource id and theme, with hooks to change the locale and to
 * clear state.
 */
package com.tormelin.resource.dynamic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;

import java.util.Locale;

public interface DrawableRepository {
    Drawable getDrawable(@DrawableRes int id, Resources.Theme theme);

    void setLocale(Locale locale);

    void reset();
}
