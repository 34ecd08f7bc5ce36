package app.config;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Compile-time constants are inlined into callers, so changes need recompiling them.
 */
public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.example.apilib";
    public static final String BUILD_TYPE = "release";

    /** Client type sent with every report. */
    public static final int APP_TYPE = 2;

    // Keys of the user and app properties that analytics reports.
    public static final String SESSION_ID_KEY = "session_id";
    public static final String UID_KEY = "uid";
    public static final String HEAD_IMG_KEY = "head_img";
    public static final String HEAD_FRAME_KEY = "head_frame";
    public static final String NICK_NAME_KEY = "nick_name";
    public static final String APP_TYPE_KEY = "app_type";
    public static final String APP_ID_KEY = "app_id";
    public static final String PLATFORM_ID_KEY = "platform_id";
    public static final String CLIENT_TYPE_KEY = "client_type";
    public static final String VERSION_KEY = "version";
    public static final String LANG_ID_KEY = "lang_id";
    public static final String CHANNEL_KEY = "channel";
    public static final String MERCHANDISE_ID_KEY = "merchandise_id";

    // Debug switches under the names the modules read; all follow DEBUG.
    public static boolean debug = DEBUG;
    public static boolean isDebug = DEBUG;
    public static boolean isDebugMode = DEBUG;
    public static boolean debugMode = DEBUG;

    /** Context for resources; set by init, replaced by the resource-wrapped one when there is one. */
    public static Context context;
    public static Context appContext;
    public static Application application;

    /** Set when the app goes to the background; the next activity start consumes it. */
    public static boolean fromBackground;
    /** Set when the server allows recharge for the signed-in user. */
    public static boolean rechargeEnabled;
    /** When set, search loads ignore their cached responses. */
    public static boolean skipCache;
    /** Cleared by the search screen once it has taken over the pending search. */
    public static boolean enabled = true;
    /** Whether leaving the reader may show an ad. */
    public static boolean backAdEnabled;

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx;
        appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (appContext instanceof Application) {
            application = (Application) appContext;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppPackage() {
        return appContext.getPackageName();
    }

    /** Prefix of the app's own broadcast actions, so they do not clash with other apps. */
    public static String getActionPrefix() {
        return getAppPackage();
    }

    /** Preferences file and key under which the signed-in user's id is saved. */
    public static final String USER_PREFS = "user_info";
    public static final String USER_ID_KEY = "user_id";

    /** Id of the signed-in user as last saved, "" before any sign-in. */
    public static String getUserId() {
        return appContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getString(USER_ID_KEY, "");
    }

    public static void debugLog(Context context, String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void writeLog(Context context, String message) {
        if (DEBUG) {
            Log.d("AppConfig", message);
        }
    }

    public boolean isDebug() {
        return DEBUG;
    }

    public boolean isDebugLogEnabled() {
        return DEBUG;
    }

    public boolean isTestMode() {
        return DEBUG;
    }

    /** Test switch: makes a purchase end abnormally so that order repair finishes it. */
    public boolean isTestOrderAbnormalExit() {
        return false;
    }

    /** Test switch: as isTestOrderAbnormalExit, at the consume step. */
    public boolean isTestOrderAbnormalExitOnConsume() {
        return false;
    }

    public boolean isNetEnabled() {
        return true;
    }

    /**
     * Test switch, read only where a rewarded ad would be simulated (rewarded without being
     * shown); off, so real ads are always shown.
     */
    public boolean isAdEnabled() {
        return false;
    }

    /** Screenshots of paid content are only allowed in debug builds. */
    public boolean isScreenCaptureAllowed() {
        return DEBUG;
    }
}
