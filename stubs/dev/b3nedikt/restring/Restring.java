/*
 * Keeps the repository and the locale in static fields, which init and setLocale set and the
 * wrapped resources read on each lookup. Any lookup the repository cannot answer by the resource's
 * entry name falls back to the packaged resource.
 */
package dev.b3nedikt.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.icu.text.PluralRules;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Restring (dev.b3nedikt.restring:restring, not served): strings for the current
 * locale are taken from the string repository before the packaged ones. init(context, config)
 * starts it and loads the loader's strings into the repository, setLocale sets the locale,
 * setStrings puts strings, and wrapContext wraps a context so its resources answer from the
 * repository.
 */
public final class Restring {
    private static StringRepository repository;
    private static Locale locale = Locale.getDefault();

    private Restring() {
    }

    /** Restring's StringsLoader: the locales it has strings for, and their arrays, strings and plurals. */
    public interface StringsLoader {
        Map<String, CharSequence[]> getStringArrays(Locale locale);

        Map<String, CharSequence> getStrings(Locale locale);

        Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(Locale locale);

        List<Locale> getLocales();
    }

    /**
     * Restring uses the persist flag to keep the strings in SharedPreferences so they last across
     * restarts, but this stub never reads config.persist, so strings stay only in the repository
     * passed in.
     */
    public static void init(Context context, RestringConfig config) {
        repository = config.repository;
        if (config.loader != null && repository != null) {
            for (Locale l : config.loader.getLocales()) {
                repository.setStrings(l, config.loader.getStrings(l));
                repository.setQuantityStrings(l, config.loader.getQuantityStrings(l));
                repository.setStringArrays(l, config.loader.getStringArrays(l));
            }
        }
    }

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
    }

    public static void setStrings(Locale l, Map<String, String> strings) {
        if (repository != null) {
            repository.setStrings(l, new HashMap<String, CharSequence>(strings));
        }
    }

    public static Context wrapContext(Context base) {
        return new ContextWrapper(base) {
            private Resources resources;

            @Override
            public Resources getResources() {
                if (resources == null) {
                    resources = new RestringResources(super.getResources());
                }
                return resources;
            }
        };
    }

    /** Resources whose strings, plurals and arrays come from the repository where it has them. */
    private static final class RestringResources extends Resources {
        /** Shares base's resources and class loader, so drawables named by class still load. */
        RestringResources(Resources base) {
            super(base.getClassLoader());
            setImpl(base.getImpl());
        }

        private String name(int id) {
            try {
                return getResourceEntryName(id);
            } catch (NotFoundException e) {
                return null;
            }
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            String key = name(id);
            CharSequence value = repository == null || key == null ? null : repository.getString(locale, key);
            return value != null ? value : super.getText(id);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            return getText(id).toString();
        }

        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            return String.format(getConfiguration().getLocales().get(0), getString(id), formatArgs);
        }

        @Override
        public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
            String key = name(id);
            Map<PluralKeyword, CharSequence> plural = repository == null || key == null ? null : repository.getQuantityString(locale, key);
            if (plural != null) {
                String keyword = PluralRules.forLocale(locale).select(quantity).toUpperCase(Locale.ROOT);
                CharSequence value = plural.get(PluralKeyword.valueOf(keyword));
                if (value == null) {
                    value = plural.get(PluralKeyword.OTHER);
                }
                if (value != null) {
                    return value;
                }
            }
            return super.getQuantityText(id, quantity);
        }

        @Override
        public CharSequence[] getTextArray(int id) throws NotFoundException {
            String key = name(id);
            CharSequence[] value = repository == null || key == null ? null : repository.getStringArray(locale, key);
            return value != null ? value : super.getTextArray(id);
        }

        @Override
        public String[] getStringArray(int id) throws NotFoundException {
            CharSequence[] texts = getTextArray(id);
            String[] strings = new String[texts.length];
            for (int i = 0; i < texts.length; i++) {
                strings[i] = texts[i] == null ? null : texts[i].toString();
            }
            return strings;
        }
    }
}
