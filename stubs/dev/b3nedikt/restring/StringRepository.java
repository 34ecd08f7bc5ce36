package dev.b3nedikt.restring;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Restring (dev.b3nedikt.restring:restring, not served): its StringRepository, which
 * holds the strings, plurals and string arrays of each locale.
 */
public interface StringRepository {
    Map<String, CharSequence[]> getStringArrays(Locale locale);

    Map<String, CharSequence> getStrings(Locale locale);

    Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(Locale locale);

    void setQuantityStrings(Locale locale, Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> quantityStrings);

    void setStrings(Locale locale, Map<String, ? extends CharSequence> strings);

    void setStringArrays(Locale locale, Map<String, CharSequence[]> stringArrays);

    void setStringArray(Locale locale, String key, CharSequence[] stringArray);

    Set<Locale> getSupportedLocales();

    CharSequence getString(Locale locale, String key);

    Map<PluralKeyword, CharSequence> getQuantityString(Locale locale, String key);

    CharSequence[] getStringArray(Locale locale, String key);

    void setString(Locale locale, String key, CharSequence value);

    void setQuantityString(Locale locale, String key, Map<PluralKeyword, ? extends CharSequence> quantityString);
}
