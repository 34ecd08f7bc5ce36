package com.tormelin.reader.common;

import android.webkit.WebSettings;

import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.storage.KeyValueStore;

import java.lang.ref.WeakReference;

/**
 * Process-wide state of the launch: whether the reader is set up, whether a book was opened,
 * and whether an incoming link or clipboard action was handled. When none was, the pending
 * push action runs on launch and on return from the background.
 */
public class ReaderSetup {
    public static final String KEY_WEB_USER_AGENT = "KEY_WEB_USER_AGENT_STRING";

    /** Set once an open was reported for an incoming link. */
    public static boolean hasOpened;

    private static volatile boolean initialized;
    private static boolean openedBook;
    private static boolean linkHandled;
    private static boolean clipboardHandled;

    static void setInitialized() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean hasOpenedBook() {
        return openedBook;
    }

    public static void setOpenedBook(boolean opened) {
        openedBook = opened;
    }

    public static void setLinkHandled(boolean handled) {
        linkHandled = handled;
    }

    public static void setClipboardHandled(boolean handled) {
        clipboardHandled = handled;
    }

    /** True while the content is shown in another language than the one the user chose. */
    public static boolean isTranslationEnabled() {
        return CommonConfig.currentLanguage != CommonConfig.languageId;
    }

    /**
     * Cold launch: the pending push action runs unless an incoming link was handled. It runs as
     * the push it came with, so the push click is reported and its extras cleared.
     */
    public static void checkLaunchAction(BaseActivity activity, boolean isFirstInstall) {
        if (!linkHandled && activity != null && !activity.isFinishing()) {
            MainActivity.handlePushPayload(activity);
            MainActivity.handlePendingNdAction(activity);
        }
    }

    /** Return from the background: as on launch, unless the clipboard action was taken. */
    public static void checkResumeAction(WeakReference<BaseActivity> activityRef, boolean isFirstInstall, boolean fromBackground) {
        BaseActivity activity = activityRef.get();
        if (!linkHandled && !clipboardHandled && activity != null && !activity.isFinishing()) {
            MainActivity.handlePendingNdAction(activity);
        }
    }

    /** Stores the web pages' user agent: the system one with the app's name and version. */
    public static void initWebUserAgent() {
        String agent = WebSettings.getDefaultUserAgent(ApplicationReader.appContext)
                + " " + ApplicationReader.appContext.getPackageName() + "/" + CommonConfig.VERSION_CODE;
        KeyValueStore.getInstance().putString(KEY_WEB_USER_AGENT, agent);
    }
}
