/*
 * Wraps another StringRepository and forwards every call to it, except two lookups. getString
 * follows values of the form "@string/name" to the string stored under that name. getStringArray
 * falls back to the app's own array resources when the wrapped store has no array for the key. In
 * that fallback, each item that refers to another resource is looked up by its entry name through
 * getString, so overridden strings appear inside resource-defined arrays. The result is written
 * back into the wrapped store, which later calls read first.
 */
package com.tormelin.resource.dynamic.langresource;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.tormelin.resource.dynamic.ThreadUtils;

import dev.b3nedikt.restring.PluralKeyword;
import dev.b3nedikt.restring.StringRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ResourceReferenceStore implements StringRepository {
    /**
     * A stored value starting with this prefix refers to another key; the rest of the value, after
     * the prefix, is that key.
     */
    public static final String STRING_REFERENCE_PREFIX = "@string/";
    private final StringRepository delegate;
    Context context;

    /**
     * Marker stored in the wrapped store for keys whose lookup produced nothing worth caching; it
     * is recognised by identity.
     */
    CharSequence[] emptyArray = new CharSequence[0];

    public ResourceReferenceStore(StringRepository store,Context context) {
        this.context = context;
        this.delegate = store;
    }

    @NonNull
    @Override
    public Map<String, CharSequence[]> getStringArrays(@NonNull Locale locale) {
        return delegate.getStringArrays(locale);
    }

    @NonNull
    @Override
    public Map<String, CharSequence> getStrings(@NonNull Locale locale) {
        return delegate.getStrings(locale);
    }

    @NonNull
    @Override
    public Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(@NonNull Locale locale) {
        return delegate.getQuantityStrings(locale);
    }

    @Override
    public void setQuantityStrings(@NonNull Locale locale, @NonNull Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> map) {
        delegate.setQuantityStrings(locale, map);
    }

    @Override
    public void setStrings(@NonNull Locale locale, @NonNull Map<String, ? extends CharSequence> map) {
        delegate.setStrings(locale, map);
    }

    @Override
    public void setStringArrays(@NonNull Locale locale, @NonNull Map<String, CharSequence[]> map) {
        delegate.setStringArrays(locale, map);
    }

    @Override
    public void setStringArray(@NonNull  Locale locale, @NonNull String key, @NonNull CharSequence[] arr) {
        delegate.setStringArray(locale, key, arr);
    }

    @Override
    public @NonNull Set<Locale> getSupportedLocales() {
        return delegate.getSupportedLocales();
    }

    @Override
    public @Nullable CharSequence getString(@NonNull Locale locale, @NonNull String key) {

        CharSequence result = null;

        String targetKey = key;
        CharSequence targetValue = null;
        String targetValueString = null;

        do {
            targetValue = delegate.getString(locale, targetKey);

            if (targetValue != null && targetValue.toString().startsWith(STRING_REFERENCE_PREFIX)){
                // string/名称引用
                targetValueString = targetValue.toString().substring(STRING_REFERENCE_PREFIX.length());
            } else {
                targetValueString = null;
            }

            if (targetValueString == null) {
                result = targetValue;
            } else {
                targetKey = targetValueString;
            }

        } while (targetValueString != null);

        return result;
    }

    @Override
    public @Nullable Map<PluralKeyword, CharSequence> getQuantityString(@NonNull Locale locale, @NonNull String key) {
        return delegate.getQuantityString(locale, key);
    }

    @Override
    public @Nullable CharSequence[] getStringArray(@NonNull Locale locale, @NonNull String key) {
        CharSequence[] arr = delegate.getStringArray(locale, key);
        // Only this exact instance counts as the marker; an empty array stored by other code is
        // returned unchanged.
        if (arr == emptyArray) {
            return null;
        } else if (arr != null) {
            return arr;
        }

        boolean modified = false;
        TypedArray array = null;
        try {
            Resources resources = context.getResources();
            // The key is looked up as the name of an array resource in the app package; an unknown
            // name gives id 0, and obtainTypedArray then throws, which is caught and logged below.
            int id = context.getResources().getIdentifier(key, "array", context.getPackageName());

            array = resources.obtainTypedArray(id);

            List<CharSequence> list = new ArrayList<>();

            TypedValue value = new TypedValue();
            for (int i = 0; i < array.length(); i++) {
                array.getValue(i, value);

                CharSequence str = null;
                // A positive resourceId means the item came from another resource, so its entry
                // name (e.g. "title" for a string resource named title) is looked up through
                // getString, reference chains included.
                if (value.resourceId > 0) {
                    str = getString(locale, resources.getResourceEntryName(value.resourceId));

                    if (str == null) {
                        // No override for that name, so the text from the resource table is kept,
                        // and the array is not marked as changed.
                        str = value.string;
                    }
                    else {
                        modified = true;
                    }

                } else {
                    str = value.string;
                }

                list.add(str);
            }
            // An array with no items leaves arr null.
            if (!list.isEmpty()) {
                arr = list.toArray(new CharSequence[0]);
            }
        } catch (Throwable e) {
            ThreadUtils.logError(e);
        } finally {
            if (array != null) {
                // TypedArray instances must be recycled once read, even after an exception.
                array.recycle();
            }
        }

        // Only arrays with at least one overridden item are cached. In every other case, including
        // failure, the marker is stored, so later calls for this key return null without reading
        // resources again.
        if (modified && arr != null) {
            delegate.setStringArray(locale, key, arr);
        } else {
            // 避免多次获取
            delegate.setStringArray(locale, key, emptyArray);
        }

        // This first call still returns the array that was built, even when the marker was cached
        // in its place.
        return arr;
    }

    @Override
    public void setString(@NonNull  Locale locale, @NonNull String key, @NonNull CharSequence value) {
        delegate.setString(locale, key, value);
    }

    @Override
    public void setQuantityString(@NonNull  Locale locale, @NonNull String key, @NonNull Map<PluralKeyword, ? extends CharSequence> map) {
        delegate.setQuantityString(locale, key, map);
    }
}
