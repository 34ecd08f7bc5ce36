/*
 * Holds a single list of coupon items.
 */
package com.tormelin.beandata.coupon;

import java.util.List;

public class Action_500372 {
    public List<CouponsData> couponItems;
}
