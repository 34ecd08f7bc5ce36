package com.tormelin.commonlib.utils;

import com.tormelin.commonlib.PreferenceHelper;

/** The pay type preselected in the pay popups. */
public class PayTypeHelper {
    /**
     * None stored: the popup then pays the build's own way (in-app pay: the recharge action's
     * default, Google Play; otherwise Alipay is preselected).
     */
    private static final int DEFAULT_PAY_TYPE = 0;

    public static int get() {
        return PreferenceHelper.getInstance().getInt("pay_type", DEFAULT_PAY_TYPE);
    }
}
