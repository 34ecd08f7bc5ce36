package com.tormelin.commonlib;

import android.content.Context;

/** The app context, set by CommonLib. */
public class AppContext {
    public static Context context;
}
