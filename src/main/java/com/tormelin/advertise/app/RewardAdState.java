/*
 * Static fields shared process-wide for a pending reward ad: the loaded ad, its listener, extras
 * and last position, plus two key names.
 */
package com.tormelin.advertise.app;

import android.os.Bundle;

import com.tormelin.advertise.AbstractRewardedAdvertise;
import com.tormelin.advertise.RewardVediolAdvertiseListener;

public class RewardAdState {
    public static String ACT_HASH_CODE_KEY = "act_hash_code";
    public static String POS_KEY = "pos_key";
    public static AbstractRewardedAdvertise advertiseResult;
    public static RewardVediolAdvertiseListener rewardListener;
    public static Bundle extras;
    public static int lastAdPosition;
}
