package com.tormelin.reader.pay.adapter;

/** The user's coupons that can still be used, page after page. */
public class CouponUnUseAdapter extends CouponListAdapter {
    @Override
    protected boolean isUsable() {
        return true;
    }
}
