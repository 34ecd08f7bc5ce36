package com.tormelin.common.recharge;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.commonlib.user.UserManager;

/**
 * Recharge follow-up of a screen: after the recharge screen (request 774) returns with success,
 * the user's balance is reloaded. While the screen runs its own pay flow it is marked working.
 */
public class RechargeManager {
    /** Request code of the recharge screen. */
    public static final int REQUEST_RECHARGE = 774;

    protected Activity activity;
    protected String bookId = "";
    protected String paySource = "";
    private boolean working;

    public RechargeManager(Activity activity) {
        this.activity = activity;
    }

    /** Sets the book and pay source the next recharge is made for ("" for none). */
    public void load(String bookId, String paySource) {
        this.bookId = bookId == null ? "" : bookId;
        this.paySource = paySource == null ? "" : paySource;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    public boolean isWorking() {
        return working;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RECHARGE && resultCode == Activity.RESULT_OK && activity != null) {
            UserManager.getInstance().refreshBalance();
        }
    }

    public void destroy() {
        activity = null;
    }
}
