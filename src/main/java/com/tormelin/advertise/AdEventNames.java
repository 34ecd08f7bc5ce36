/*
 * Event names for loading and showing each ad placement, plus the read footer;
 * RewardAdvertiseWareHouse.notifyLoadError picks the reward or interstitial load name when
 * reporting an error without a callback.
 */
package com.tormelin.advertise;

public interface AdEventNames {
    String EVENT_REWARD_SHOW = "rewardAdShow";
    String EVENT_REWARD_LOAD = "rewardAdLoad";
    String EVENT_INTERSTITIAL_SHOW = "interstitialAdShow";
    String EVENT_INTERSTITIAL_LOAD = "interstitialAdLoad";
    String EVENT_READ_FOOTER = "readFooter";
    String EVENT_CHAPTER_END_NATIVE_LOAD = "chapterEndNativeAdLoad";
    String EVENT_CHAPTER_END_NATIVE_SHOW = "chapterEndNativeAdShow";
    String EVENT_SPLASH_LOAD = "splashAdLoad";
    String EVENT_SPLASH_SHOW = "splashAdShow";
    String EVENT_PAGE_INSERT_LOAD = "pageInsertLoad";
    String EVENT_PAGE_INSERT_SHOW = "pageInsertShow";

    String EVENT_BOOKSHELF_NATIVE_SHOW = "bookshelfNativeAdShow";
    String EVENT_BOOKSHELF_NATIVE_LOAD = "bookshelfNativeAdLoad";
}
