package dev.b3nedikt.restring;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Restring (dev.b3nedikt.restring:restring, not served): its StringRepository, under the
 * shrunk name k_2. a/b/c read all arrays, strings and plurals of a locale; d/e/f replace them;
 * g, l and m set one array, string or plural; h lists the locales; i, j and k read one string,
 * plural or array.
 */
public interface k_2 {
    Map<String, CharSequence[]> a(Locale locale);

    Map<String, CharSequence> b(Locale locale);

    Map<String, Map<PluralKeyword, CharSequence>> c(Locale locale);

    void d(Locale locale, Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> quantityStrings);

    void e(Locale locale, Map<String, ? extends CharSequence> strings);

    void f(Locale locale, Map<String, CharSequence[]> stringArrays);

    void g(Locale locale, String key, CharSequence[] stringArray);

    Set<Locale> h();

    CharSequence i(Locale locale, String key);

    Map<PluralKeyword, CharSequence> j(Locale locale, String key);

    CharSequence[] k(Locale locale, String key);

    void l(Locale locale, String key, CharSequence value);

    void m(Locale locale, String key, Map<PluralKeyword, ? extends CharSequence> quantityString);
}
