package com.tormelin.reader;

import android.app.Application;

import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.frame.ThreadHelper;

/**
 * Work allowed only after the privacy consent: the install's id, made from the device id, is
 * created and stored (off the main thread, the store writes synchronously).
 */
public class PrivacyHelper {

    public static void init(Application application) {
        ThreadHelper.getExecutor().execute(AppSettings::getAutoUuid);
    }
}
