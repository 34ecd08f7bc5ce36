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
 * Stand-in for Restring (dev.b3nedikt.restring:restring, not served), under the shrunk name h_2:
 * strings for the current locale are taken from the string repository before the packaged ones.
 * e(context, config) starts it and loads the loader's strings into the repository, j sets the
 * locale, m puts strings, and n wraps a context so its resources answer from the repository.
 */
public final class h_2 {
    private static k_2 repository;
    private static Locale locale = Locale.getDefault();

    private h_2() {
    }

    /** Restring's StringsLoader: the locales it has strings for, and their arrays, strings and plurals. */
    public interface a_2 {
        Map<String, CharSequence[]> a(Locale locale);

        Map<String, CharSequence> b(Locale locale);

        Map<String, Map<PluralKeyword, CharSequence>> c(Locale locale);

        List<Locale> d();
    }

    public static void e(Context context, i_2 config) {
        repository = config.repository;
        if (config.loader != null && repository != null) {
            for (Locale l : config.loader.d()) {
                repository.e(l, config.loader.b(l));
                repository.d(l, config.loader.c(l));
                repository.f(l, config.loader.a(l));
            }
        }
    }

    public static void j(Locale newLocale) {
        locale = newLocale;
    }

    public static void m(Locale l, Map<String, String> strings) {
        if (repository != null) {
            repository.e(l, new HashMap<String, CharSequence>(strings));
        }
    }

    public static Context n(Context base) {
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
            CharSequence value = repository == null || key == null ? null : repository.i(locale, key);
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
            Map<PluralKeyword, CharSequence> plural = repository == null || key == null ? null : repository.j(locale, key);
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
            CharSequence[] value = repository == null || key == null ? null : repository.k(locale, key);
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
