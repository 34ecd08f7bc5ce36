/*
 * Coordinates a language switch that waits until a book is opened. checkBookLanguage stores a
 * pending flag in preferences when a book's language differs from the current one.
 * checkLanguageChange consumes that flag and asks LanguageSwitcher to switch to the language named
 * by the last three characters of the book ID. On success it records the switch time and notifies
 * listeners. On failure it restores the resource default language and saves it. When
 * PreferenceHelper is not initialized, no flag can be stored or read, so the switch runs
 * unconditionally.
 */
package com.tormelin.reader.changelanguage;

import app.config.AppConfig;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.changelanguage.LanguageChangeNotifier;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.reader.R;
import com.tormelin.reader.utils.LanguageSwitcher;

public class LanguageChangeHelper {
    /**
     * bookId must have at least three characters, because its three-character suffix is taken with
     * substring and a shorter ID throws. The pending flag gates the switch only when preferences
     * are initialized.
     */
    public static void checkLanguageChange(final String bookId) {
        if (PreferenceHelper.initialized) {
            if (!PreferenceHelper.getPreferences().getBoolean(ActivityUtils.KEY_PENDING_TRANSLATE, false)) {
                return;//没有开始翻译
            } else {
                // The flag is cleared before switching starts, so one pending request triggers at
                // most one switch even if this is called again.
                PreferenceHelper.getPreferences().putBoolean(ActivityUtils.KEY_PENDING_TRANSLATE, false);
            }
        }
         // For example, a book ID ending in "abc" passes "abc" to getLanguageBySuffix, and the
         // language it returns becomes the switch target.
         LanguageSwitcher.switchLanguage(AppConfig.getContext(), new LanguageSwitcher.LanguageSwitchCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(boolean strResult, boolean picResult) {
                if (strResult) {
                    if (PreferenceHelper.initialized) {
                        PreferenceHelper.getPreferences().putLong("LAST_LANGUAGE_CHANGE_TIME", System.currentTimeMillis());
                    }
                    LanguageChangeHelper.notifyLanguageChanged();
                } else {
                    // On failure the current language falls back to R.integer.langid and is saved,
                    // so later reads of KEY_LANGUAGE match the in-memory value.
                    CommonConfig.currentLanguage = ResourceUtil.getInteger(R.integer.langid);
                    if (PreferenceHelper.initialized) {
                        PreferenceHelper.getPreferences().putInt(ActivityUtils.KEY_LANGUAGE, CommonConfig.currentLanguage);
                    }
                }
            }

        }, ActivityUtils.getLanguageBySuffix(bookId.substring(bookId.length() - 3)));

    }

    /**
     * Always treats the open as a foreground entry, so a mismatch can set the pending flag.
     */
    public static void onBookOpened(final String bookId) {
        checkBookLanguage(bookId, false);
    }

    public static void checkBookLanguage(final String bookId, boolean fromBackground) {
        // When fromBackground is true nothing is stored, so checkLanguageChange returns early
        // unless an older flag is still set.
        if (!fromBackground && ActivityUtils.isLanguageMismatch(bookId, CommonConfig.currentLanguage)) { //不是从后台进入时，考虑图书的语种与当前语种是否一致
            if (PreferenceHelper.initialized) { //开启翻译页面
                PreferenceHelper.getPreferences().putBoolean(ActivityUtils.KEY_PENDING_TRANSLATE, true);
            }
        }
    }

    public static void notifyLanguageChanged() {
        LanguageChangeNotifier.notifyChanged();
    }

}
