package com.tormelin.commonlib.utils;

import android.content.Context;

import app.config.AppConfig;

/**
 * Saves the signed-in user's id where AppConfig.getUserId reads it.
 */
public class UserIdHelper {

    public static void save(String userId) {
        AppConfig.appContext.getSharedPreferences(AppConfig.USER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppConfig.USER_ID_KEY, userId).apply();
    }
}
