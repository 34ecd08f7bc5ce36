package com.tormelin.commonlib.utils;

import com.tormelin.commonlib.PreferenceHelper;

/** The pay type preselected in the pay popups. */
public class PayTypeHelper {
    /** WeChat pay, preselected until another type has been stored. */
    private static final int DEFAULT_PAY_TYPE = 14;

    public static int get() {
        return PreferenceHelper.getInstance().getInt("pay_type", DEFAULT_PAY_TYPE);
    }
}
