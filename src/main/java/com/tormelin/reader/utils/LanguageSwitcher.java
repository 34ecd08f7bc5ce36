package com.tormelin.reader.utils;

import android.app.Application;
import android.content.Context;

import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.frame.ThreadHelper;

/**
 * Switches the language the app shows: the content language sent with requests, and the texts
 * and pictures of the language's pack (LanguageLoader) when one is stored.
 */
public class LanguageSwitcher {
    private static Context appContext;

    public static void init(Application application) {
        appContext = application;
    }

    /** Applies the texts of the chosen language. */
    public static void applyLanguage(Context context) {
        LanguageLoader.applyStrings(context, CommonConfig.languageId);
    }

    /**
     * Switches to the language off the main thread. The callback hears onStart at once, then on
     * the main thread onResult (texts switched, pack pictures present) and onFinish.
     */
    public static void switchLanguage(Context context, LanguageSwitchCallback callback, int languageId) {
        Context ctx = context != null ? context.getApplicationContext() : appContext;
        callback.onStart();
        ThreadHelper.getExecutor().execute(() -> {
            CommonConfig.currentLanguage = languageId;
            LanguageLoader.applyStrings(ctx, languageId);
            boolean pictures = LanguageLoader.hasPictures(ctx, languageId);
            ThreadHelper.postToMain(() -> {
                callback.onResult(true, pictures);
                callback.onFinish();
            });
        });
    }

    public interface LanguageSwitchCallback {
        void onStart();

        void onFinish();

        void onResult(boolean strResult, boolean picResult);
    }
}
