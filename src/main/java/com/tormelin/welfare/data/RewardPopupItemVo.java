/*
 * One line of a reward popup: an image string and reward text, both nullable and set directly with
 * no checks.
 */
package com.tormelin.welfare.data;

import androidx.annotation.Nullable;

public final class RewardPopupItemVo {
    @Nullable
    private String img;
    @Nullable
    private String rewardText;

    @Nullable
    public final String getImg() {
        return this.img;
    }

    @Nullable
    public final String getRewardText() {
        return this.rewardText;
    }

    public final void setImg(@Nullable String img) {
        this.img = img;
    }

    public final void setRewardText(@Nullable String rewardText) {
        this.rewardText = rewardText;
    }
}
