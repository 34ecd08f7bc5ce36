/*
 * Holder for the recharge list in an async-inflated stub, set to show style 3 when it is
 * constructed.
 */
package com.tormelin.recharge;

import com.tormelin.bookread.text.readfile.SvipChargeHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

public class RechargeListStub extends SvipChargeHolder {
    public RechargeListStub(AsyncViewStub stub) {
        super(stub);
        setShowStyle(3);
    }
}
