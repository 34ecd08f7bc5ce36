/*
 * Lets a host toggle discount display, say whether it is showing, and build an optional pop-up
 * view from limit-time data.
 */
package com.tormelin.recharge;

import android.view.View;

import androidx.annotation.Nullable;

import com.tormelin.beandata.response.LimitTimePopVo;

public interface DiscountPopCallBack {
    void setDiscountVisible(boolean show);

    boolean isShowing();

    @Nullable
    View createPopView(LimitTimePopVo limitTimePopVo);
}
