package com.tormelin.advertise.app;

import com.tormelin.beandata.CoolingRule;

/** The reader's ad state: the cooling rule between rewarded ads and the reward refresh. */
public class AdAppHelper {
    public static final AdAppHelper instance = new AdAppHelper();
    private CoolingRule coolingRule;

    /** A listener of the cold-start ad kept by a screen. */
    public interface AdHolder extends ColdStartAdManager.Listener {
    }

    public void setCoolingRule(CoolingRule rule) {
        this.coolingRule = rule;
    }

    public CoolingRule getCoolingRule() {
        return coolingRule;
    }

    /** A reward was committed: screens waiting on the ad state update. */
    public static void refreshRewardState() {
        AdvertiseManager.notifyUpdate();
    }
}
