/*
 * Keeps strings, plural forms and string arrays in memory as Restring's StringRepository, with one
 * map per locale for each kind. Every setter first creates the locale's inner map if needed and
 * records the locale in the supported set, then writes into that inner map. Bulk setters replace a
 * locale's whole map, while the single-key setters add or overwrite one entry. Getters read the
 * inner maps directly. setStrings also empties the locale's array map, so arrays built from
 * strings and stored through setStringArray are built again from the new strings.
 */
package com.tormelin.resource.dynamic.langresource;

import dev.b3nedikt.restring.PluralKeyword;
import dev.b3nedikt.restring.StringRepository;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LocalizedStringStore implements StringRepository {
    /**
     * Outer key is the locale, inner key the resource name; inner maps are created lazily by the
     * ensure methods below.
     */
    private Map<Locale, Map<String, CharSequence>> stringsByLocale = new HashMap<>();
    private Map<Locale, Map<String, Map<PluralKeyword, CharSequence>>> pluralsByLocale =
            new HashMap<>();
    private Map<Locale, Map<String, CharSequence[]>> arraysByLocale =
            new HashMap<>();
    /**
     * Insertion-ordered, so getSupportedLocales() lists locales in the order they were first
     * written, and each locale appears once.
     */
    private LinkedHashSet<Locale> locales = new LinkedHashSet<>();

    private void addLocale(Locale locale) {
        if (!locales.contains(locale)) {
            locales.add(locale);
        }
    }

    /**
     * Creates the locale's map on first write and records the locale, so getSupportedLocales()
     * lists it even if the written map is empty.
     */
    private void ensurePluralMap(Locale locale) {
        if (!pluralsByLocale.containsKey(locale)) {
            Map<String, Map<PluralKeyword, CharSequence>> mapOfMaps = new HashMap<>();
            pluralsByLocale.put(locale, mapOfMaps);
        }
        addLocale(locale);
    }

    /**
     * Same as ensurePluralMap but for arrays; a locale first touched here is supported even if it
     * has no strings.
     */
    private void ensureArrayMap(Locale locale) {
        if (!arraysByLocale.containsKey(locale)) {
            Map<String, CharSequence[]> mapOfMaps = new HashMap<>();
            arraysByLocale.put(locale, mapOfMaps);
        }
        addLocale(locale);
    }

    /**
     * Same lazy creation for plain strings; every string setter calls this before reading the map
     * back.
     */
    private void ensureStringMap(Locale locale) {
        if (!stringsByLocale.containsKey(locale)) {
            Map<String, CharSequence> mapOfMaps = new HashMap<>();
            stringsByLocale.put(locale, mapOfMaps);
        }
        addLocale(locale);
    }

    @Override
    @NonNull
    public Map<String, CharSequence[]> getStringArrays(@NonNull Locale locale) {
        // An unknown locale gets a new empty map that is not stored, so writes to the returned map
        // only persist when the locale already exists.
        Map<String, CharSequence[]> array = arraysByLocale.get(locale);
        return array == null ? new HashMap<String, CharSequence[]>() : array;
    }

    @Override
    @NonNull
    public Map<String, CharSequence> getStrings(@NonNull Locale locale) {
        Map<String, CharSequence> string = stringsByLocale.get(locale);
        return string == null ? new HashMap<String, CharSequence>() : string;
    }

    @Override
    @NonNull
    public Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(@NonNull Locale locale) {
        Map<String, Map<PluralKeyword, CharSequence>> plural = pluralsByLocale.get(locale);
        return plural == null ? new HashMap<String, Map<PluralKeyword, CharSequence>>() : plural;
    }

    /**
     * Replaces every plural entry of the locale with the given map, so keys missing from it are
     * dropped.
     */
    @Override
    public void setQuantityStrings(@NonNull Locale locale, @NonNull Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> map) {
        ensurePluralMap(locale);

        Map<String, Map<PluralKeyword, CharSequence>> plurals = this.pluralsByLocale.get(locale);

        if (plurals != null){
            plurals.clear();
            // The raw cast lets the wildcard-typed argument go into the concretely typed map; the
            // entries are copied by reference.
            plurals.putAll((Map) map);
        }
    }

    /**
     * Replaces all strings of the locale, then empties its array map as well (see below).
     */
    @Override
    public void setStrings(@NonNull Locale locale, @NonNull Map<String, ? extends CharSequence> map) {
        ensureStringMap(locale);

        Map<String, CharSequence> string = this.stringsByLocale.get(locale);

        if (string != null){
            string.clear();
            string.putAll(map);
        }

        // 清空数组,重新获取
        ensureArrayMap(locale);
        Map<String, CharSequence[]> array = this.arraysByLocale.get(locale);
        if (array != null) {
            array.clear();
        }
    }

    @Override
    public void setStringArrays(@NonNull Locale locale, @NonNull Map<String, CharSequence[]> map) {
        ensureArrayMap(locale);

        Map<String, CharSequence[]> array = this.arraysByLocale.get(locale);
        if (array != null){
            array.clear();
            array.putAll(map);
        }
    }

    /**
     * Adds or overwrites a single key without clearing the locale's other arrays.
     */
    @Override
    public void setStringArray(@NonNull Locale locale, @NonNull String key, @NonNull CharSequence[] arr) {
        ensureArrayMap(locale);

        Map<String, CharSequence[]> array = this.arraysByLocale.get(locale);
        if (array != null){
            array.put(key,arr);
        }
    }

    @Override
    public @NonNull Set<Locale> getSupportedLocales() {
        // The live set is returned, so later writes to new locales show up in it.
        return locales;
    }

    @Override
    @Nullable
    public CharSequence getString(@NonNull Locale locale, @NonNull String key) {
        // Null both when the locale was never written and when the key is absent for it.
        Map<String, CharSequence> map = stringsByLocale.get(locale);
        if (map == null) {
            return null;
        } else {
            return map.get(key);
        }
    }

    @Override
    @Nullable
    public Map<PluralKeyword, CharSequence> getQuantityString(@NonNull Locale locale, @NonNull String key) {
        Map<String, Map<PluralKeyword, CharSequence>> plurals = pluralsByLocale.get(locale);
        if (plurals == null) {
            return null;
        } else {
            return plurals.get(key);
        }
    }

    @Override
    public @Nullable CharSequence[] getStringArray(@NonNull Locale locale, @NonNull String key) {
        // Goes through getStringArrays(), so an unknown locale or key gives null.
        return getStringArrays(locale).get(key);
    }

    @Override
    public void setString(@NonNull Locale locale, @NonNull String key, @NonNull CharSequence value) {
        // Creates the locale's map on the first call, so one setString is enough to make a locale
        // supported.
        ensureStringMap(locale);
        Map<String, CharSequence> string = this.stringsByLocale.get(locale);
        if (string != null) {
            string.put(key, value);
        }
    }

    @Override
    public void setQuantityString(@NonNull Locale locale, @NonNull String key, @NonNull Map<PluralKeyword, ? extends CharSequence> map) {
        ensurePluralMap(locale);
        Map<String, Map<PluralKeyword, CharSequence>> plurals = pluralsByLocale.get(locale);
        if (plurals != null) {
            // Same raw cast as in setQuantityStrings; the caller's map is stored by reference.
            plurals.put(key, (Map) map);
        }
    }
}
