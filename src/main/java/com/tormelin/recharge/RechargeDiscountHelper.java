/*
 * Tracks discount state for one recharge placement. The constructor copies the shared initialMode
 * and asks shouldShowDiscount for the starting flag. needsDiscount combines item eligibility with
 * that flag. markShown sets the flag and reports the position, so later needsDiscount calls on the
 * same instance return false. The Activity is held through a WeakReference, so the helper does not
 * keep it reachable.
 */
package com.tormelin.recharge;

import android.app.Activity;

import com.tormelin.beandata.response.active.IActive2;
import com.tormelin.frame.activity.ActivityTimerTask;

import java.lang.ref.WeakReference;

// 封装优惠相关逻辑
public class RechargeDiscountHelper {
    public static final String TAG_NAME = "RechargeDiscountHelper";

    private final static String POSITION_NONE = "none";
    public static String RETURN_PUSH_POSITION = "return_push";
    public static String SHELF_DIALOG_POSITION = "shelf_dialog";
    public static String CHAPTER_END_POSITION = "chapter_end";
    public static String RECHARGE_POP_POSITION = "recharge_pop";
    public static String SHELF_TOP_POSITION = "shelf_top";
    public static String SHELF_TOP_POSITION_ALT = "shelf_top";
    public static String PREVIEW_POSITION = "preview";
    public static int MODE_TWO = 2;
    public static int MODE_ONE = 1;

    /**
     * Static and copied only in the constructor, so a new value affects helpers created afterwards
     * and leaves existing ones unchanged.
     */
    public static int initialMode;
    public static final String LAST_DONE_SCROLL_NUMBER_TIME_KEY = "LAST_DONE_SCROLL_NUMBER_TIME";
    private final ActivityTimerTask callback = new ActivityTimerTask() {
        @Override
        public void onTick() {
            if (mode == MODE_ONE) {

            }
        }
    };
    WeakReference<Activity> activityRef;
    private int mode;
    private boolean discountShown;
    private final String position;

    public RechargeDiscountHelper(Activity activity, String position) {
        this.activityRef = new WeakReference<>(activity);
        this.position = position;
        this.mode = initialMode;
        discountShown = shouldShowDiscount(position);
    }

    /**
     * Uses the "none" position for callers that have no specific placement to report.
     */
    public static RechargeDiscountHelper create(Activity activity) {
        return new RechargeDiscountHelper(activity, POSITION_NONE);
    }

    public static boolean shouldShowDiscount(String position) {
        return false;
    }

    /**
     * Static form of needsDiscount; discountHelper must be non-null, or the call throws
     * NullPointerException.
     */
    public static boolean checkDiscount(RechargeDiscountHelper discountHelper,
                                        IActive2 active) {
        return discountHelper.needsDiscount(active);
    }

    public static void reportPosition(String position) {

    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isDiscountEligible(IActive2 active2) {
        return false;
    }

    /**
     * True only when the item is eligible and markShown has not run on this instance. For example,
     * eligible and not shown gives true; after markShown the same item gives false.
     */
    public boolean needsDiscount(IActive2 data) {
        return isDiscountEligible(data) && !discountShown;
    }

    public void setDiscountCallBack(DiscountPopCallBack callback) {

    }

    /**
     * Reached from RechargePriceView once the price view gains focus while visible. The position
     * is reported on every call, not only the first.
     */
    public void markShown() {
        discountShown = true;
        reportPosition(position);
    }
}
