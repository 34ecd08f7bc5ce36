/*
 * Holds the default handlers that RechargeListener delegates to for card taps, svip binding and
 * countdown events. handleCardRecharge logs a click event and then starts a card payment from the
 * activity that owns the tapped view, with recharge as the analytics source.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.ActivityResolver;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.ThirdPayInfo;

public final class RechargeActions {

    public static void handleCardRecharge(AbsRechargeBanner.RechargeListener listener, View view, CardInfo item, ThirdPayInfo selectPayInfo, String paySource) {
        com.tormelin.commonlib.analytics.AnalyticsManager.getAnalyticsApi().logEvent("ClickNewRechargeItem");

        RechargePayHelper.payWithCard(ActivityResolver.findActivity(view),item, selectPayInfo, paySource, AnalyticsSource.RECHARGE);
    }

    public static void handleSvipBind(AbsRechargeBanner.RechargeListener listener, SvipHolder holder, ThirdPayInfo payInfo, String paySource) {
    }


    public static void handleCountdownTick(AbsRechargeBanner.RechargeListener listener, long position) {
    }

    public static void handleCountdownFinish(AbsRechargeBanner.RechargeListener listener, long position) {
    }
}
