package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started when a reward ad must load while no screen is open: it hands itself to the reward
 * warehouse as the activity for the loads and closes at once.
 */
public class AdvertiseRewardLoadActivity extends Activity {

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AdvertiseRewardLoadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardAdvertiseWareHouse.getInstance().setActivity(this);
        finish();
        overridePendingTransition(0, 0);
    }
}
