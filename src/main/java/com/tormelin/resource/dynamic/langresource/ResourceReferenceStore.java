package com.tormelin.resource.dynamic.langresource;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.tormelin.resource.dynamic.ThreadUtils;

import dev.b3nedikt.restring.PluralKeyword;
import dev.b3nedikt.restring.k_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ResourceReferenceStore implements k_2 {
    public static final String STRING_REFERENCE_PREFIX = "@string/";
    private final k_2 delegate;
    Context context;

    CharSequence[] emptyArray = new CharSequence[0];

    public ResourceReferenceStore(k_2 store,Context context) {
        this.context = context;
        this.delegate = store;
    }

    @NonNull
    @Override
    public Map<String, CharSequence[]> a(@NonNull Locale locale) {
        return delegate.a(locale);
    }

    @NonNull
    @Override
    public Map<String, CharSequence> b(@NonNull Locale locale) {
        return delegate.b(locale);
    }

    @NonNull
    @Override
    public Map<String, Map<PluralKeyword, CharSequence>> c(@NonNull Locale locale) {
        return delegate.c(locale);
    }

    @Override
    public void d(@NonNull Locale locale, @NonNull Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> map) {
        delegate.d(locale, map);
    }

    @Override
    public void e(@NonNull Locale locale, @NonNull Map<String, ? extends CharSequence> map) {
        delegate.e(locale, map);
    }

    @Override
    public void f(@NonNull Locale locale, @NonNull Map<String, CharSequence[]> map) {
        delegate.f(locale, map);
    }

    @Override
    public void g(@NonNull  Locale locale, @NonNull String key, @NonNull CharSequence[] arr) {
        delegate.g(locale, key, arr);
    }

    @Override
    public @NonNull Set<Locale> h() {
        return delegate.h();
    }

    @Override
    public @Nullable CharSequence i(@NonNull Locale locale, @NonNull String key) {

        CharSequence result = null;

        String targetKey = key;
        CharSequence targetValue = null;
        String targetValueString = null;

        // Follows a chain of references: a value "@string/name" is replaced by the value stored
        // under "name" in the same locale, until a plain value or null is reached. For example, a
        // -> "@string/b" and b -> "Hi" returns "Hi".
        do {
            targetValue = delegate.i(locale, targetKey);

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
    public @Nullable Map<PluralKeyword, CharSequence> j(@NonNull Locale locale, @NonNull String key) {
        return delegate.j(locale, key);
    }

    @Override
    public @Nullable CharSequence[] k(@NonNull Locale locale, @NonNull String key) {
        CharSequence[] arr = delegate.k(locale, key);
        // Identity check: the shared empty array marks a key already tried with nothing to
        // override. It is not real content.
        if (arr == emptyArray) {
            return null;
        } else if (arr != null) {
            return arr;
        }

        boolean modified = false;
        TypedArray array = null;
        try {
            Resources resources = context.getResources();
            // An unknown name gives id 0, which makes obtainTypedArray throw. That is caught below
            // and the key is marked as tried.
            int id = context.getResources().getIdentifier(key, "array", context.getPackageName());

            array = resources.obtainTypedArray(id);

            List<CharSequence> list = new ArrayList<>();

            TypedValue value = new TypedValue();
            for (int i = 0; i < array.length(); i++) {
                array.getValue(i, value);

                CharSequence str = null;
                // Items pointing to a resource are looked up by entry name in this store. Without
                // an entry, the packaged text is kept.
                if (value.resourceId > 0) {
                    str = i(locale, resources.getResourceEntryName(value.resourceId));

                    if (str == null) {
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
            // An empty resource array leaves arr null.
            if (!list.isEmpty()) {
                arr = list.toArray(new CharSequence[0]);
            }
        } catch (Throwable e) {
            ThreadUtils.logError(e);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }

        // Only arrays with at least one item taken from this store are cached. Otherwise the
        // marker is cached, so this call returns the packaged text but later calls return null
        // without reading resources again.
        if (modified && arr != null) {
            delegate.g(locale, key, arr);
        } else {
            // 避免多次获取
            delegate.g(locale, key, emptyArray);
        }

        return arr;
    }

    @Override
    public void l(@NonNull  Locale locale, @NonNull String key, @NonNull CharSequence value) {
        delegate.l(locale, key, value);
    }

    @Override
    public void m(@NonNull  Locale locale, @NonNull String key, @NonNull Map<PluralKeyword, ? extends CharSequence> map) {
        delegate.m(locale, key, map);
    }
}
