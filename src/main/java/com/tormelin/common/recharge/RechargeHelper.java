/*
 * Adds names on top of RechargeManager: init stores the book id and pay source through load, and
 * onActivityResult hands the result to handleActivityResult.
 */
package com.tormelin.common.recharge;

import android.app.Activity;
import android.content.Intent;

/** RechargeManager under the names the recharge screen uses. */
public class RechargeHelper extends RechargeManager {

    public RechargeHelper(Activity activity) {
        super(activity);
    }

    public void init(String bookId, String paySource) {
        load(bookId, paySource);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }
}
