package com.tormelin.reader.pay.adapter;

/** The user's expired coupons, page after page. */
public class CouponOverAdapter extends CouponListAdapter {
    @Override
    protected boolean isUsable() {
        return false;
    }
}
