/*
 * Reward popup content: a public ad type, ad link, browsing seconds, tip and title marked
 * @ExposedField, plus private reward items, button text and tracking data behind accessors. The
 * nested AdsType annotation fixes the ad type codes and repeats them in a Companion holder.
 */
package com.tormelin.welfare.data;

import annotations.ExposedField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class RewardPopupVo {
    @ExposedField
    public int adsType;
    @ExposedField
    @Nullable
    public String adHref;
    /**
     * Public and unchecked, so any int can be stored here, including a negative one.
     */
    @ExposedField
    public int browsingSeconds;
    @ExposedField
    @Nullable
    public String tipText;
    @ExposedField
    @Nullable
    public String title;
    @Nullable
    private ArrayList<RewardPopupItemVo> rewards;
    @Nullable
    private String btnText;
    @Nullable
    private String sensorsData;

    // Holder for the annotations of the adsType property
    @AdsType
    public static void getAdsType$annotations() {
    }

    @Nullable
    public final String getBtnText() {
        return btnText;
    }

    @Nullable
    public final ArrayList<RewardPopupItemVo> getRewards() {
        // Returns the stored list itself; it is null until setRewards is called.
        return rewards;
    }

    @Nullable
    public final String getSensorsData() {
        return sensorsData;
    }

    public final void setBtnText(@Nullable String btnText) {
        this.btnText = btnText;
    }

    public final void setRewards(@Nullable ArrayList<RewardPopupItemVo> rewards) {
        this.rewards = rewards;
    }

    public final void setSensorsData(@Nullable String sensorsData) {
        this.sensorsData = sensorsData;
    }

    /**
     * 广告任务的类型
     * 0 视频广告, 1 浏览广告
     */
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface AdsType {
        /**
         * 视频广告
         */
        int VIDEO = 0;
        /**
         * 浏览广告
         */
        int WEB = 1;

        /**
         * Refers to the single Companion instance, so code can read the constants either directly
         * from AdsType or through the companion.
         */
        @NonNull
        Companion COMPANION = Companion.INSTANCE;

        /**
         * Repeats VIDEO and WEB as static finals; changing a code means changing it in both
         * places, or the two copies disagree.
         */
        public static final class Companion {
            static final Companion INSTANCE = new Companion();
            /**
             * 视频广告
             */
            public static final int VIDEO = 0;
            /**
             * 浏览广告
             */
            public static final int WEB = 1;

            /**
             * Private, so INSTANCE is the only Companion ever created.
             */
            private Companion() {
            }
        }
    }
}
