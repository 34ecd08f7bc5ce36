/*
 * Serves one fixed set of strings, plural forms and string arrays to Restring as a strings loader.
 * The set is reported under every locale passed to the constructor. The three maps start empty,
 * and callers reach them through the getters.
 */
package com.tormelin.resource.dynamic.langresource;

import androidx.annotation.NonNull;

import dev.b3nedikt.restring.PluralKeyword;
import dev.b3nedikt.restring.Restring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds one set of translations for all listed locales. The locale argument of getStringArrays,
 * getStrings and getQuantityStrings is ignored, and the same live maps are returned.
 */
public class LocaleTranslationBundle implements Restring.StringsLoader {
    /**
     * Public and mutable: getLocales() returns this same list, so locales added here later are
     * reported too.
     */
    public List<Locale> locales = new ArrayList<>();
    /**
     * Package-private and initially empty, so entries have to be put in directly; each getter
     * hands back the map itself, not a copy.
     */
    Map<String, CharSequence> strings = new HashMap<>();
    Map<String, Map<PluralKeyword, CharSequence>> plurals = new HashMap<>();
    Map<String, CharSequence[]> arrays = new HashMap<>();

    /**
     * A null varargs array leaves the locale list empty instead of throwing; null elements inside
     * a non-null array are added as they are.
     */
    public LocaleTranslationBundle(Locale... languageTags) {
        if (languageTags == null) return;

        for (Locale tag : languageTags) {
            locales.add(tag);
        }
    }

    @Override
    public @NonNull Map<String, CharSequence[]> getStringArrays(@NonNull Locale locale) {
        return arrays;
    }

    @Override
    public Map<String, CharSequence> getStrings(Locale locale) {
        return strings;
    }

    @Override
    public Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(Locale locale) {
        return plurals;
    }

    @Override
    public @NonNull List<Locale> getLocales() {
        return locales;
    }
}
