package app.config;

/**
 * Compile-time constants are inlined into callers, so changes need recompiling them.
 */
public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.example.apilib";
    public static final String BUILD_TYPE = "release";
}
