package com.tormelin.bookread.util;

/** Turns a color scheme name from cfg.ini into the key it is stored under. */
public class SchemeKeyUtil {

    private static final SchemeKeyUtil INSTANCE = new SchemeKeyUtil();

    public static SchemeKeyUtil getInstance() {
        return INSTANCE;
    }

    /** Trimmed, with white space runs as '_', so the key has no spaces. */
    public String encodeKey(String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", "_");
    }
}
