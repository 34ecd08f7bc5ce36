package com.tormelin.common;

import com.tormelin.commonlib.common.ToastUtil;

public class MessageHelper {

    /** Shows message to the user as a toast. */
    public static void showMessage(String message) {
        ToastUtil.show(message);
    }
}
