package coupon;

import com.tormelin.beandata.coupon.CouponsData;

/** A coupon in the choice list: usable (effective, can be picked) or not, and whether it is chosen. */
public class CouponItem {
    public CouponsData coupon;
    public boolean effective;
    /** Chosen by the user. */
    public boolean selected;
    /** First of the unusable coupons (the list shows a header above it). */
    public boolean first;
}
