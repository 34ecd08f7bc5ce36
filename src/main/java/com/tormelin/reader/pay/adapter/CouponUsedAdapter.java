package com.tormelin.reader.pay.adapter;

/** The user's used coupons, page after page. */
public class CouponUsedAdapter extends CouponListAdapter {
    @Override
    protected boolean isUsable() {
        return false;
    }
}
