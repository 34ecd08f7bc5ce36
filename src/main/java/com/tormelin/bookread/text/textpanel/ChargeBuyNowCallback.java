package com.tormelin.bookread.text.textpanel;

import com.fenberen.pay.base.GoogleRechargeObservable;

/** Events of the "buy now" charge dialog. */
public interface ChargeBuyNowCallback {

    void onRechargeResult(GoogleRechargeObservable.GoogleResult result);

    void onRechargeCancel();

    /** The dialog became visible; most callers have nothing to do then. */
    default void onDialogShow() {
    }
}
