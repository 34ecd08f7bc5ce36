/*
 * Gives the app its reward-ad entry points on top of AdvertiseFactory and
 * RewardAdvertiseWareHouse. wrapAdItems filters configured units and records the rewarded and
 * interstitial ones in a shared map by unit id, where preload later looks ids up. showRewardAd
 * first asks the warehouse for a cached ad of the items. Without one it requests the items one at
 * a time, moving on when a request is declined or fails, and shows the first ad that loads. While
 * an ad shows, RewardAdvertiseHelper.isRewardAdPlayingUtilReward stays true until reward, close or
 * error.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry points the app uses around ads: the known reward ad units, preloading and unloading them,
 * showing the best cached one, and freeing loaded ads.
 */
public class AdvertiseHelper2 {

    /** Reward ad units seen in configurations, by unit id. */
    private static final Map<String, AdItem> knownItems = new LinkedHashMap<>();

    /** One ad unit: network, format and unit id. */
    public static class AdItem {
        public AdSdkType sdkType;
        public AdType adType;
        public String adUnitId;
        public boolean isVertical;
        public Map<String, Object> extraInfo;

        public AdItem() {
        }

        public AdItem(AdSdkType sdkType, AdType adType, String adUnitId) {
            this.sdkType = sdkType;
            this.adType = adType;
            this.adUnitId = adUnitId;
        }

        /**
         * An item with a null network or format, or a null or empty unit id, is dropped by
         * wrapAdItems.
         */
        public boolean isValid() {
            return sdkType != null && adType != null && !TextUtils.isEmpty(adUnitId);
        }

        /**
         * Goes through the factory router, so this is true when any loaded network serves the
         * pair, even while ads are switched off.
         */
        public static boolean isSupported(AdSdkType sdkType, AdType adType) {
            return sdkType != null && adType != null && AdvertiseFactory.getApi().isSupport(sdkType, adType);
        }
    }

    /** Keeps the valid items and remembers the full-screen ones for later preloads. */
    public static List<AdItem> wrapAdItems(List<AdItem> items) {
        // A null list gives an empty list, never null.
        List<AdItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (AdItem item : items) {
            if (item == null || !item.isValid()) {
                continue;
            }
            result.add(item);
            // Only rewarded and interstitial units are remembered; a later item with the same unit
            // id replaces the earlier one but keeps its original place in insertion order.
            if (item.adType == AdType.REWARDED_VIDEO || item.adType == AdType.INTERSTITIAL) {
                synchronized (knownItems) {
                    knownItems.put(item.adUnitId, item);
                }
            }
        }
        return result;
    }

    /**
     * Returns a copy in first-seen order, so the caller may change it without touching the map.
     */
    public static List<String> getAdIds() {
        synchronized (knownItems) {
            return new ArrayList<>(knownItems.keySet());
        }
    }

    /** Queues the known units with these ids for preloading. */
    public static void preload(List<String> adIds) {
        if (adIds == null || adIds.isEmpty()) {
            return;
        }
        List<AdItem> items = new ArrayList<>();
        synchronized (knownItems) {
            // Ids that wrapAdItems never recorded are skipped; ids [a, x] with only a known queue
            // one item.
            for (String id : adIds) {
                AdItem item = knownItems.get(id);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        // Called outside the lock, with an empty Bundle as the request data.
        RewardAdvertiseWareHouse.getInstance().prepareAdvertises(items, new Bundle());
    }

    /** Drops queued and cached ads of these units; returns how many cached ads were removed. */
    public static int unload(String... adIds) {
        // With no ids nothing is removed, and 0 is returned without touching the warehouse.
        if (adIds == null || adIds.length == 0) {
            return 0;
        }
        return RewardAdvertiseWareHouse.getInstance().removeCache(adIds);
    }

    public static void clear() {
        RewardAdvertiseWareHouse.getInstance().clearCache();
    }

    /**
     * Shows the best cached ad of the items; without one, loads the items in order and shows the
     * first that loads. The listener gets the error when none can be shown.
     */
    public static void showRewardAd(final Activity activity, final List<AdItem> items, final Bundle params,
            final RewardVediolAdvertiseListener listener) {
        final RewardAdvertiseWareHouse wareHouse = RewardAdvertiseWareHouse.getInstance();
        // A null item list skips the cache and goes straight to loadAndShow, which then reports no
        // fill.
        AbstractRewardedAdvertise cached = items == null ? null : wareHouse.pollBestAd(activity, items, params);
        if (cached != null) {
            show(activity, cached, params, listener);
            return;
        }
        loadAndShow(activity, items, 0, params, listener);
    }

    private static void loadAndShow(final Activity activity, final List<AdItem> items, final int index,
            final Bundle params, final RewardVediolAdvertiseListener listener) {
        // Reached when the list is null or empty, or when every remaining item was declined. With
        // three items all declined, the calls run for index 0, 1, 2 and 3, and index 3 reports no
        // fill naming item 2. An empty list names NONE and REWARDED_VIDEO.
        if (items == null || index >= items.size()) {
            AdItem last = items == null || items.isEmpty() ? null : items.get(items.size() - 1);
            listener.onAdError(new RetryableAdError(last == null ? AdSdkType.NONE : last.sdkType,
                    last == null ? AdType.REWARDED_VIDEO : last.adType, "", last == null ? "" : last.adUnitId,
                    AdvertiseError.ERROR_NO_FILL, "no ad loaded"));
            return;
        }
        AdItem item = items.get(index);
        // The request goes through the factory, so switched-off ads or a pair that no network
        // serves make it return false.
        boolean taken = AdvertiseFactory.getApi().requestAdvertise(activity, item.sdkType, item.adType, item.adUnitId,
                params, new AdvertiseCallback<AbstractRewardedAdvertise>() {
                    @Override
                    public void onAdLoad(AbstractRewardedAdvertise content) {
                        // An ad that arrives after the activity started finishing goes to the
                        // warehouse cache instead of being shown.
                        if (activity.isFinishing()) {
                            RewardAdvertiseWareHouse.getInstance().cacheAd(content);
                            return;
                        }
                        show(activity, content, params, listener);
                    }

                    @Override
                    public void onAdError(AdvertiseError error) {
                        // A failure on the last item passes that network's own error on; otherwise
                        // the next item is requested.
                        if (index + 1 >= items.size()) {
                            listener.onAdError(error);
                        } else {
                            loadAndShow(activity, items, index + 1, params, listener);
                        }
                    }

                    @Override
                    public void onEvent(String eventName, Bundle p) {
                        listener.onEvent(eventName, p);
                    }
                });
        // A declined request gets no callback from the router, so the next item is tried here at
        // once.
        if (!taken) {
            loadAndShow(activity, items, index + 1, params, listener);
        }
    }

    private static void show(Activity activity, AbstractRewardedAdvertise ad, Bundle params,
            final RewardVediolAdvertiseListener listener) {
        // Set before show so that isBusy answers true from the start; reward, close and error each
        // clear it.
        RewardAdvertiseHelper.isRewardAdPlayingUtilReward = true;
        // A null params becomes an empty Bundle before it reaches the ad.
        ad.show(activity, params == null ? new Bundle() : params, new RewardVideoAdvertiseAdapter(listener) {
            @Override
            public void onAdReward(AdvertiseInfo info) {
                RewardAdvertiseHelper.isRewardAdPlayingUtilReward = false;
                super.onAdReward(info);
            }

            @Override
            public void onAdClose(AdvertiseInfo info) {
                RewardAdvertiseHelper.isRewardAdPlayingUtilReward = false;
                super.onAdClose(info);
                // Only close schedules the next preload; a reward or an error alone does not.
                RewardAdvertiseWareHouse.getInstance().scheduleNextPreload();
            }

            @Override
            public void onAdError(AdvertiseError error) {
                RewardAdvertiseHelper.isRewardAdPlayingUtilReward = false;
                super.onAdError(error);
            }
        });
    }

    /**
     * Null is ignored; destroyAdvertise, release and releaseAd all end here.
     */
    public static void destroy(AdContent ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

    public static void destroyAdvertise(AbstractRewardedAdvertise ad) {
        destroy(ad);
    }

    public static void release(AdContent ad) {
        destroy(ad);
    }

    public static void releaseAd(AdContent ad) {
        destroy(ad);
    }

    public static void onActivityResumed(Activity activity) {
        RewardAdvertiseWareHouse.getInstance().setActivity(activity);
    }

    public static void onActivityPaused(Activity activity) {
        // Pausing only prunes expired cached ads; the activity reference is kept.
        RewardAdvertiseWareHouse.getInstance().removeExpiredCache();
    }

    public static void onActivityDestroyed(Activity activity) {
        RewardAdvertiseWareHouse wareHouse = RewardAdvertiseWareHouse.getInstance();
        // Cleared only when the destroyed activity is the one the warehouse holds, so destroying
        // an older screen leaves a newer one in place.
        if (wareHouse.getContext() == activity) {
            wareHouse.activityRef = null;
        }
    }

    /** Tells the ad views in the container the reading mode (style two is night). */
    public static void updateNightMode(View view, boolean night) {
        // Night gives STYLE_TWO and day gives STYLE_ONE.
        if (view instanceof StyleChangeListener) {
            ((StyleChangeListener) view).onStyleChange(night ? StyleChangeListener.STYLE_TWO : StyleChangeListener.STYLE_ONE);
        }
        // A view that is both a listener and a group is styled first, then its children are
        // walked, so views nested at any depth are reached.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateNightMode(group.getChildAt(i), night);
            }
        }
    }
}
