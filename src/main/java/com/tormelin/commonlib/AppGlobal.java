package com.tormelin.commonlib;

import android.content.Context;

/** The app context and debug flag, set by CommonLib. */
public class AppGlobal {
    public static Context context;
    public static boolean debug = app.config.AppConfig.DEBUG;
}
