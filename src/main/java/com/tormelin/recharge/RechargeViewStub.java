/*
 * Card-info holder bound to an async-inflated stub and switched to the recharge show type when it
 * is constructed.
 */
package com.tormelin.recharge;

import com.tormelin.bookread.text.readfile.CardInfoHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

public class RechargeViewStub extends CardInfoHolder {
    public RechargeViewStub(AsyncViewStub stub) {
        super(stub);
        setShowType(SHOW_TYPE_RECHARGE);
    }
}
