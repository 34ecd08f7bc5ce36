package com.tormelin.commonlib.utils;

import android.text.TextUtils;

import app.config.AppConfig;

public class DirNameUtil {

    /** Name of the signed-in user's own cache folder: the user id, "0" before sign-in. */
    public static String getDirName() {
        String userId = AppConfig.getUserId();
        return TextUtils.isEmpty(userId) ? "0" : userId;
    }
}
