/*
 * Splits coupons into two lists, effective and ineffective.
 */
package com.tormelin.beandata.coupon;

import java.util.List;

public class Action_500371 {
    public List<CouponsData> effectiveCoupons;
    public List<CouponsData> ineffectiveCoupons;
}
