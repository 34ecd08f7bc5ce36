package com.tormelin.reader.utils;

import android.app.Activity;
import android.text.format.DateUtils;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.reader.pay.RechargeActivity;

/**
 * The first-recharge offer: a user the server marks for it (rechargeOption 1) is led to the
 * recharge screen at most once a day. Otherwise the callback, if any, runs.
 */
public class FirstRechargeHelper {
    private static final String KEY_LAST_OFFER = "first_recharge_offer_time";

    public static void check(int position, Activity activity, Runnable otherwise) {
        UserInfoData user = UserManager.getInstance().getUser();
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        if (activity != null && user != null && user.rechargeOption == 1
                && !DateUtils.isToday(prefs.getLong(KEY_LAST_OFFER, 0L))) {
            prefs.putLong(KEY_LAST_OFFER, System.currentTimeMillis());
            RechargeActivity.startPayPage(activity, "", "first_recharge_" + position);
        } else if (otherwise != null) {
            otherwise.run();
        }
    }
}
