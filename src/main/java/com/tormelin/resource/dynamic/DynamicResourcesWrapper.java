/*
 * Resources subclass that makes lookups tolerant: string, text, plural and array getters delegate
 * to the wrapped Resources and return empty values instead of throwing, and dimension getters
 * return zero. Drawable lookups first consult a DrawableRepository of overrides, then the wrapped
 * Resources. Off the main thread, drawables that AutoSizeDrawables accepts are registered under
 * their id. Every swallowed failure goes to ErrorReporter, so it reaches the listener given to
 * DynamicResourceInit.init.
 */
package com.tormelin.resource.dynamic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.resource.dynamic.auto_size.AutoSizeDrawables;

public class DynamicResourcesWrapper extends Resources {
    /**
     * Zero-length array returned by both getStringArray and getTextArray when the lookup fails.
     */
    private final String[] EMPTY_STRINGS = new String[0];
    private final Resources resources;
    private final DrawableRepository drawableOverrides;

    public DynamicResourcesWrapper(Resources resources, DrawableRepository mDrawableOverrides) {
        // The superclass is built from the wrapped instance's assets, metrics and configuration,
        // so calls that reach super resolve against the same resource tables.
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.resources = resources;
        this.drawableOverrides = mDrawableOverrides;
    }

    /**
     * Registration by id happens only when ThreadUtils does not report the main thread; a null
     * drawable is passed to AutoSizeDrawables.isAutoSizeable as is.
     */
    private void adjustDrawable(int id, Drawable drawable) {
        if (ThreadUtils.isMainThread()) {
            // 不在主线程注册AutoSizeable信息
            return;
        }

        if (AutoSizeDrawables.isAutoSizeable(drawable)) {
            AutoSizeDrawables.register(id, drawable);
        }
    }

    @Override
    public float getDimension(int id) throws NotFoundException{
        // Zero is returned on any Throwable. The error is wrapped with the resource entry name
        // when that name can be resolved, and the name lookup's own failure is dropped.
        float result = 0F;
        try {
            result = super.getDimension(id);
        } catch (Throwable e) {
            String resourceName = null;
            try {
                resourceName = getResourceEntryName(id);
            } catch (Throwable ignore) {}

            ErrorReporter.reportError(resourceName != null?new Exception("resourceName:" + resourceName, e):e);
        }
        return result;
    }

    @Override
    public int getDimensionPixelOffset(int id) throws NotFoundException {
        // Unlike getDimension, only NotFoundException is caught here; other exceptions propagate.
        int result = 0;
        try {
            result = super.getDimensionPixelOffset(id);
        } catch (NotFoundException e) {
            ErrorReporter.reportError(e);
        }
        return result;
    }

    @Override
    public int getDimensionPixelSize(int id) throws NotFoundException {
        int result = 0;
        try {
            result = super.getDimensionPixelSize(id);
        } catch (NotFoundException e) {
            ErrorReporter.reportError(e);
        }
        return result;
    }

    @Override
    public Drawable getDrawable(@DrawableRes int id) throws NotFoundException {
        // A non-null override wins; otherwise the wrapped Resources are asked, and a missing id
        // still throws from there.
        Drawable result = drawableOverrides.getDrawable(id, null);
        if (result == null) {
            result = resources.getDrawable(id);
        }
        adjustDrawable(id, result);
        return result;
    }

    @Override
    @Nullable
    public Drawable getDrawableForDensity(int id, int density) throws NotFoundException {
        // Goes through super and skips drawableOverrides, so overrides do not apply to lookups
        // made by density.
        Drawable drawable = super.getDrawableForDensity(id, density);
        adjustDrawable(id, drawable);
        return drawable;
    }

    @NonNull
    @Override
    public String getQuantityString(int id, int quantity) throws NotFoundException {
        // The empty string is the fallback for any Throwable, including formatting or plural
        // errors.
        String result = "";
        try {
            result = resources.getQuantityString(id, quantity);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }

        return result;
    }

    @NonNull
    @Override
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        CharSequence result = "";
        try {
            result = resources.getQuantityText(id, quantity);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }
        return result;
    }

    @NonNull
    @Override
    public String getString(int id) throws NotFoundException {
        String result = "";
        try {
            result = resources.getString(id);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }
        return result;
    }

    @NonNull
    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        String[] result = EMPTY_STRINGS;
        try {
            result = resources.getStringArray(id);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }

        return result;
    }

    @NonNull
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence result = "";
        try {
            result = resources.getText(id);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }
        return result;
    }

    @NonNull
    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        CharSequence[] result = EMPTY_STRINGS;
        try {
            result = resources.getTextArray(id);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }
        return result;
    }

    @Override
    @Nullable
    public Drawable getDrawableForDensity(int id, int density, @Nullable Theme theme) {
        Drawable drawable = super.getDrawableForDensity(id, density, theme);
        adjustDrawable(id, drawable);
        return drawable;
    }

    @Override
    public Drawable getDrawable(@DrawableRes int id, @Nullable Theme theme) throws NotFoundException {
        Drawable result = drawableOverrides.getDrawable(id, theme);
        if (result == null) {
            result = resources.getDrawable(id, theme);
        }
        adjustDrawable(id, result);
        return result;
    }

    @NonNull
    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws NotFoundException {
        String result = "";
        try {
            result = resources.getQuantityString(id, quantity, formatArgs);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }
        return result;
    }

    @NonNull
    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        String result = "";
        try {
            result = resources.getString(id, formatArgs);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }

        return result;
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        // The fallback on failure is the empty string, not def.
        CharSequence result = "";
        try {
            result = resources.getText(id, def);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }
        return result;
    }
}
