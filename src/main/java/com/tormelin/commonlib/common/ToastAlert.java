package com.tormelin.commonlib.common;

import android.content.Context;

public class ToastAlert {

    /** Shows text as a short toast; the context is not needed, the app context is used. */
    public static void show(Context context, CharSequence text) {
        ToastUtil.show(text);
    }
}
