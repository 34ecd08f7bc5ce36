package com.tormelin.welfare.data;

import nullness.Nullable2;

/**
 * One reward line in a popup; img and rewardText are independent, and either may be null.
 */
public final class RewardPopupItemVo {
    @Nullable2
    private String img;
    @Nullable2
    private String rewardText;

    @Nullable2
    public final String getImg() {
        return this.img;
    }

    @Nullable2
    public final String getRewardText() {
        return this.rewardText;
    }

    public final void setImg(@Nullable2 String img) {
        this.img = img;
    }

    public final void setRewardText(@Nullable2 String rewardText) {
        this.rewardText = rewardText;
    }
}
