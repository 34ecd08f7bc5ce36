/*
 * Singleton that preloads rewarded ads one at a time from a queue of pending AdItems and keeps the
 * results in an AdCache. prepareAdvertises and addPreparingAdvertise fill preparingQueue,
 * schedulePreload posts startPreloadTask, and startPreload pops the head, serving it from the
 * cache or requesting it with a timeout armed. Results pass through notifyLoadSuccess or
 * notifyLoadError, which clear the in-flight state and go to the registered callback, or, without
 * one, to the cache or analytics. A cached ad, an in-time failure and a timeout each schedule the
 * next step; pollBestAd later removes the best cached ad.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.EventTracker;
import com.tormelin.changdulib.AppExecutors;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.common.DebugLog;
import com.tormelin.commonlib.common.ToastAlert;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.window.MessageWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import util.StringUtils;

public class RewardAdvertiseWareHouse {
    /**
     * Fires onTimeout after loadTimeoutMillis; disarmed at the start of each startPreload step and
     * armed again just before a request.
     */
    private final com.tormelin.frame.activity.ActivityTimerTask timeoutTask = new com.tormelin.frame.activity.ActivityTimerTask() {
        @Override
        public void execute() {
            RewardAdvertiseWareHouse.this.onTimeout();
        }
    };

    private final com.tormelin.frame.activity.ActivityTimerTask startPreloadTask = new com.tormelin.frame.activity.ActivityTimerTask() {
        @Override
        public void execute() {
            startPreload();
        }
    };

    private final com.tormelin.frame.activity.HandlerHelper handler = new com.tormelin.frame.activity.HandlerHelper();

    /**
     * Pending requests, head first; startPreload pops the head and both add methods insert at the
     * front.
     */
    LinkedList<RewardAdvertiseHelper.PreparingAdvertise> preparingQueue = new LinkedList<>();
    /**
     * Item of the request in flight, or null; a late onAdLoad compares it by reference with its
     * own item to tell whether its request is still current.
     */
    AdvertiseHelper2.AdItem preloadingAdvertise;
    /**
     * True from request until success, error or timeout; while true startPreload returns without
     * popping.
     */
    boolean isLoading = false;
    public WeakReference<Activity> activityRef;
    AdCache<AbstractRewardedAdvertise> cache = new AdCache<>();
    /**
     * When set, loaded ads and load errors go here instead of to the cache or the analytics
     * report.
     */
    AdvertiseCallback<AbstractRewardedAdvertise> callback;

    private PreloadListener listener;
    /**
     * 120000 ms with the default 120 s, fixed when this class is initialized.
     */
    public final static long loadTimeoutMillis = AdvertiseConfig.loadTimeoutSeconds * 1000L;

    public final static boolean DEBUG = false;

    private static final RewardAdvertiseWareHouse instance = new RewardAdvertiseWareHouse();

    private RewardAdvertiseWareHouse() {
    }

    /**
     * Walks backwards and uses addFirst, so the new items reach the head in their original order,
     * ahead of older entries. Example: [A, B, C] on queue [X] gives [A, B, C, X]. Invalid items,
     * the id being preloaded now and ids already queued are skipped, and every item added in one
     * call shares the same requestData.
     */
    public void prepareAdvertises(List<AdvertiseHelper2.AdItem> advertiseList, Bundle requestData) {
        if (advertiseList == null || advertiseList.size() == 0) {
            return;
        }

        for (int i = advertiseList.size() - 1; i >= 0; i--) {
            AdvertiseHelper2.AdItem advertise = advertiseList.get(i);
            if (!advertise.isValid()) {
                continue;
            }

            if (preloadingAdvertise != null && preloadingAdvertise.adUnitId.equals(advertise.adUnitId)) {
                continue;
            }

            boolean hasPreparing = false;

            Iterator<RewardAdvertiseHelper.PreparingAdvertise> iterator = preparingQueue.iterator();
            while (iterator.hasNext()) {
                RewardAdvertiseHelper.PreparingAdvertise item = iterator.next();
                // Queued entries without an id can never match, so they are skipped rather than
                // compared.
                if (item.advertise == null || StringUtils.isEmpty(item.advertise.adUnitId)) {
                    continue;
                }
                if (item.advertise.adUnitId.equals(advertise.adUnitId)) {
                    hasPreparing = true;
                    break;
                }
            }

            if (!hasPreparing) {
                RewardAdvertiseHelper.PreparingAdvertise item = new RewardAdvertiseHelper.PreparingAdvertise();
                item.advertise = advertise;
                item.data = requestData;
                preparingQueue.addFirst(item);
            }
        }

        if (DEBUG)
            new StringBuilder()
                    .append("prepareAdvertise===============advertise:").append(JSON.toJSONString(advertiseList))
                    .append(",size:").append(advertiseList.size())
                    .append(",preparingListSize:").append(preparingQueue.size())
                    .toString();

        schedulePreload();
    }

    /**
     * Drops queued entries with the same id, and any entry lacking an advertise or id, then pushes
     * the new item to the head; an item without an id is ignored.
     */
    public void addPreparingAdvertise(RewardAdvertiseHelper.PreparingAdvertise item) {
        if (item != null && item.advertise != null && !StringUtils.isEmpty(item.advertise.adUnitId)) {
            Iterator<RewardAdvertiseHelper.PreparingAdvertise> iterator = preparingQueue.iterator();
            while (iterator.hasNext()) {
                RewardAdvertiseHelper.PreparingAdvertise preparingItem = iterator.next();
                if (preparingItem.advertise == null || StringUtils.isEmpty(preparingItem.advertise.adUnitId) || preparingItem.advertise.adUnitId.equals(item.advertise.adUnitId)) {
                    iterator.remove();
                }
            }
            preparingQueue.push(item);
        }
    }

    public void setCallback(AdvertiseCallback<AbstractRewardedAdvertise> callback) {
        this.callback = callback;
    }

    public void clearCallback(AdvertiseCallback<AbstractRewardedAdvertise> cb) {
        this.callback = null;
    }

    public AdvertiseCallback<AbstractRewardedAdvertise> getCallback() {
        return this.callback;
    }

    /**
     * Held weakly, so getContext returns null once the activity is collected and startPreload then
     * uses the application context.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Context getContext() {
        return (activityRef == null) ? null : activityRef.get();
    }

    public void setListener(PreloadListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the same task at the front of the main queue and again after 300 ms; whichever run
     * comes second returns at the isLoading check or finds the queue empty.
     */
    public void schedulePreload() {
        ThreadHelper.postAtFrontOfQueue(startPreloadTask);
        ThreadHelper.postDelayedOnMain(startPreloadTask, 300);
    }

    /**
     * Same double posting as schedulePreload, with a 100 ms delay.
     */
    public void scheduleNextPreload() {
        ThreadHelper.postAtFrontOfQueue(startPreloadTask);
        ThreadHelper.postDelayedOnMain(startPreloadTask, 100);
    }

    /**
     * One step of the preload loop; it does nothing while a request is in flight, when
     * DeviceUtils.isDebugEnabled() is true, or while a reward ad is playing until reward.
     */
    public void startPreload() {
        if (isLoading) {
            return;
        }

        if (DeviceUtils.isDebugEnabled()) {
            return;
        }

        if (RewardAdvertiseHelper.isRewardAdPlayingUtilReward) {
            return;
        }

        // Disarms a timeout that is still pending before a new request can arm it again.
        handler.cancel(timeoutTask);

        final int preparingListSize = preparingQueue.size();
        RewardAdvertiseHelper.PreparingAdvertise preparingLast = null;
        if (preparingListSize > 0) {
            preparingLast = preparingQueue.pop();
        }

        // 没有待预加载的广告
        if (preparingLast == null) {
            isLoading = false;
            return;
        }

        final AdvertiseHelper2.AdItem advertise = preparingLast.advertise;
        final Bundle data = preparingLast.data;

        if (DEBUG)
            new StringBuilder()
                    .append("starting preload ")
                    .append("  adUnitId:").append(advertise.adUnitId)
                    .append(",size:").append(preparingListSize)
                    .toString();

        // A live cached ad for this id is taken out and delivered as a fresh load; with no
        // callback that puts it back at the cache head and schedules the next item, without a
        // network request or listener start.
        AbstractRewardedAdvertise rewardedAdvertise = cache.takeAd(advertise.adUnitId);
        if (rewardedAdvertise != null) {
            if (DEBUG)
                new StringBuilder()
                        .append("starting preload exist cache!!!!!!!!!!!!!!!!!!!!!!!!!!")
                        .append(advertise.adUnitId)
                        .toString();

            notifyLoadSuccess(rewardedAdvertise);
            return;
        }

        // The warehouse is busy from here; the timeout is measured from this point.
        isLoading = true;
        preloadingAdvertise = advertise;
        handler.schedule(timeoutTask, loadTimeoutMillis);

        // Lets callbacks tell whether they arrive after loadTimeoutMillis, by which time the
        // timeout task has been due to fire.
        final long callStartTime = System.currentTimeMillis();
        AdvertiseCallback<AbstractRewardedAdvertise> callback = new AdvertiseCallback<AbstractRewardedAdvertise>() {
            // A late load is still delivered or cached, but keeps the loading state of whatever
            // request is current.
            @Override
            public void onAdLoad(final AbstractRewardedAdvertise ad) {
                // Example: a load arriving 130 s after start while another item is now preloading
                // is delivered, then isLoading and preloadingAdvertise are restored, since
                // handleLoadedAd would otherwise have cleared them for the newer request.
                if ((System.currentTimeMillis() - callStartTime) >= loadTimeoutMillis && preloadingAdvertise != advertise) {
                    final boolean loading = isLoading;
                    final AdvertiseHelper2.AdItem current = preloadingAdvertise;
                    notifyLoadSuccess(ad);
                    isLoading = loading;
                    preloadingAdvertise = current;
                } else {
                    notifyLoadSuccess(ad);
                }

                if (getListener() != null) {
                    getListener().onPreloadLoaded(ad, data);
                }

                if (DEBUG)
                    new StringBuilder()
                            .append("starting preload ")
                            .append("on ad load :").append(JSON.toJSONString(ad))
                            .append(",current thread count:").append(Thread.getAllStackTraces().size())
                            .toString();
            }

            @Override
            public void onAdError(final AdvertiseError error) {
                // Errors after loadTimeoutMillis are dropped without scheduling, leaving the
                // report and the next step to the timeout path.
                if ((System.currentTimeMillis() - callStartTime) >= loadTimeoutMillis) {
                    if (DEBUG)
                        new StringBuilder()
                                .append("starting preload ")
                                .append(" call back over time   ，ignore：")
                                .append(advertise.adUnitId)
                                .toString();
                    return;
                }

                notifyLoadError(error);
                scheduleNextPreload();
            }

            @Override
            public void onEvent(String eventName, Bundle params) {
                // Uses the warehouse callback current when the event fires, not when the request
                // began; with none the event is logged through EventTracker.
                AdvertiseCallback<AbstractRewardedAdvertise> callback = getCallback();
                if (null != callback) {
                    callback.onEvent(eventName, params);
                } else {
                    EventTracker.getInstance().logEvent(ThreadHelper.appContext, eventName, params);
                }
            }
        };

        // Without a live activity the request uses the application context, and
        // AdvertiseRewardLoadActivity.start is called with it.
        Context activity = getContext();
        if (activity == null) {
            activity = ThreadHelper.appContext;
            AdvertiseRewardLoadActivity.start(activity);
        }

        AdvertiseLoader.INSTANCE.attachData(advertise.extraInfo, data);

        if (listener != null) {
            listener.onPreloadStart(advertise, data);
        }

        // false means the request was not started; the error clears the in-flight state, so the
        // armed timeout later finds nothing to report, and the next item is scheduled.
        boolean success = AdvertiseFactory.getApi().requestAdvertise(activity, advertise.sdkType, advertise.adType, advertise.adUnitId, data, callback);
        if (!success) {
            notifyLoadError(buildNotSupportError(advertise));
            scheduleNextPreload();
        }
    }

    /**
     * Keeps only queued entries whose id is in idList; entries without an advertise or id are
     * dropped, an empty list empties the queue and null leaves it alone.
     */
    public void removePreparingNotIn(List<String> idList) {
        if (idList == null) {
            return;
        }
        Iterator<RewardAdvertiseHelper.PreparingAdvertise> iterator = preparingQueue.iterator();
        while (iterator.hasNext()) {
            RewardAdvertiseHelper.PreparingAdvertise preparingAdvertise = iterator.next();
            if (preparingAdvertise.advertise != null && !StringUtils.isEmpty(preparingAdvertise.advertise.adUnitId) && idList.contains(preparingAdvertise.advertise.adUnitId))
                continue;
            iterator.remove();
        }
    }

    /**
     * First drops queued entries for any of the ids, skipping null ids, then removes matching and
     * expired ads from the cache; the result counts only cache removals.
     */
    public int removeCache(String[] adUnitIds) {
        {
            Iterator<RewardAdvertiseHelper.PreparingAdvertise> iterator = preparingQueue.iterator();
            while (iterator.hasNext()) {
                RewardAdvertiseHelper.PreparingAdvertise preparingAdvertise = iterator.next();
                if (preparingAdvertise == null || preparingAdvertise.advertise == null) {
                    continue;
                }

                String cachedAdId = preparingAdvertise.advertise.adUnitId;
                for (String adUnitId : adUnitIds) {
                    if (adUnitId == null || !adUnitId.equals(cachedAdId)) {
                        continue;
                    }
                    iterator.remove();
                    break;
                }
            }
        }

        return cache.removeAds(adUnitIds);
    }

    public void clearCache() {
        cache.clearAll();
    }

    public void removeExpiredCache() {
        cache.removeExpired();
    }

    /**
     * Static unlike the other builders, and uses the literal code 9995 rather than a named
     * constant.
     */
    public static AdvertiseError buildOutOfMemoryError(AdvertiseHelper2.AdItem adItem) {
        return new AdvertiseError(adItem.sdkType, adItem.adType, "", adItem.adUnitId, 9995, "not enough memory to load ad ");
    }

    /**
     * Reads loadTimeoutSeconds at call time, giving "request time out exceed 120s" with the
     * default.
     */
    public AdvertiseError buildTimeoutError(AdvertiseHelper2.AdItem adItem) {
        return new AdvertiseError(adItem.sdkType, adItem.adType, "", adItem.adUnitId, AdvertiseError.ERROR_TIMEOUT, "request time out exceed " + AdvertiseConfig.loadTimeoutSeconds + "s");
    }

    public AdvertiseError buildNotSupportError(AdvertiseHelper2.AdItem adItem) {
        return new AdvertiseError(adItem.sdkType, adItem.adType, "", adItem.adUnitId, AdvertiseError.ERROR_NOT_SUPPORTED, "not support");
    }

    /**
     * Matches on sdk type, ad type and unit id through findAd, ignores expiry and leaves the cache
     * unchanged.
     */
    public boolean hasCachedAd(List<AdvertiseHelper2.AdItem> advertiseList) {
        if (advertiseList == null) {
            return false;
        }

        for (AdvertiseHelper2.AdItem adItem : advertiseList) {
            AbstractRewardedAdvertise advertise = cache.findAd(adItem);
            if (advertise != null) {
                return true;
            }
        }

        return false;
    }

    public List<String> getCachedIds() {
        return cache.getIds();
    }

    /**
     * Collects one cached ad per item, in list order, then keeps a running best: a later ad
     * replaces it only when AdvertiseComparator.compare(best, later) is below zero, so ties stay
     * with the earlier item. The winner is removed from the cache but not destroyed; null when
     * nothing matches. With debug info on, a MessageWindow lists each candidate's id, type and
     * valueMicrosSa extra.
     */
    public AbstractRewardedAdvertise pollBestAd(Context context, List<AdvertiseHelper2.AdItem> advertiseList, Bundle data) {
        List<AbstractRewardedAdvertise> cachedAdvertiseList = new ArrayList<>();

        for (AdvertiseHelper2.AdItem adItem : advertiseList) {
            AbstractRewardedAdvertise advertise = cache.findAd(adItem);
            if (advertise != null) {
                cachedAdvertiseList.add(advertise);
            }
        }

        final int size = cachedAdvertiseList.size();

        if (size < 1) {
            return null;
        }
        AbstractRewardedAdvertise advertiseLocalFirst = cachedAdvertiseList.get(0);

        boolean isDe = AppExecutors.getInstance().isDebugInfoEnabled();
        StringBuilder builder = null;

        if (isDe) {

            builder = new StringBuilder()
                    .append("可用缓存广告数量：")
                    .append(size)
                    .append("\n")
                    .append("---id:").append(advertiseLocalFirst.adUnitId)
                    .append(",adType:").append(advertiseLocalFirst.adType)
                    .append(",value:").append(advertiseLocalFirst.extras == null ? "0" : advertiseLocalFirst.extras.get("valueMicrosSa"));
        }

        if (size > 1) {
            for (int i = 1; i < size; i++) {
                AbstractRewardedAdvertise advertiseRemote = cachedAdvertiseList.get(i);

                if (isDe) {
                    builder.append("\n")
                            .append("---id:").append(advertiseRemote.adUnitId)
                            .append(",adType:").append(advertiseRemote.adType)
                            .append(",value:").append(advertiseRemote.extras == null ? "0" : advertiseRemote.extras.get("valueMicrosSa"));
                }

                if (AdvertiseComparator.compare(advertiseLocalFirst, advertiseRemote) < 0) {
                    advertiseLocalFirst = advertiseRemote;
                }
            }
        }

        if (isDe) {
            builder.append("\n")
                    .append("最终播放广告Id：")
                    .append(advertiseLocalFirst.adUnitId);
            new MessageWindow(context, "提示信息", builder.toString()).show();
        }

        if (advertiseLocalFirst != null) {
            cache.removeAd(advertiseLocalFirst);
        }

        return advertiseLocalFirst;
    }

    public boolean isPreloading(String adUnitId) {
        return preloadingAdvertise != null && preloadingAdvertise.adUnitId.equals(adUnitId);
    }

    /**
     * Removes every queued entry with this id, not just the first.
     */
    public void removePreparingAdvertise(String adUnitId) {
        Iterator<RewardAdvertiseHelper.PreparingAdvertise> iterator = preparingQueue.iterator();
        while (iterator.hasNext()) {
            RewardAdvertiseHelper.PreparingAdvertise item = iterator.next();
            if (item.advertise.adUnitId.equals(adUnitId)) {
                iterator.remove();
            }
        }
    }

    /**
     * Clears the in-flight state before handing on but does not schedule the next step; without a
     * callback, REWARDED_VIDEO errors are reported as reward load events and all others as
     * interstitial load events.
     */
    private void notifyLoadError(AdvertiseError error) {
        if (AppExecutors.getInstance().isDebugToastEnabled()) {
            String message = "激励广告加载失败：  " + error.toString();
            DebugLog.print(message);
            ToastAlert.show(ThreadHelper.appContext, message);
        }

        if (DEBUG)
            new StringBuilder()
                    .append("reward ad load error:")
                    .append(JSON.toJSONString(error))
                    .toString();

        isLoading = false;
        preloadingAdvertise = null;

        if (callback != null) {
            callback.onAdError(error);
        } else {
            AnalyticsReporter.reportAdError(error, (error.adType == AdType.REWARDED_VIDEO) ? AdEventNames.EVENT_REWARD_LOAD : AdEventNames.EVENT_INTERSTITIAL_LOAD, false);
        }
    }

    /**
     * Any throwable from delivery, including from the callback or the cache, is logged and
     * reported, and the ad is destroyed.
     */
    private void notifyLoadSuccess(AbstractRewardedAdvertise advertise) {
        try {
            handleLoadedAd(advertise);
        } catch (Throwable e) {
            LogHelper.logException(e);
            AnalyticsReporter.reportException(e);
            AdvertiseHelper2.destroy(advertise);
        }
    }

    /**
     * With a callback set the ad goes there instead of the cache, and no next step is scheduled
     * here.
     */
    private void handleLoadedAd(AbstractRewardedAdvertise advertise) {
        if (AppExecutors.getInstance().isDebugToastEnabled()) {
            String message = "激励广告加载成功  " + advertise.adUnitId;
            ToastAlert.show(ThreadHelper.appContext, message);
            DebugLog.print(message);
        }

        isLoading = false;
        preloadingAdvertise = null;

        if (this.callback != null) {
            this.callback.onAdLoad(advertise);
        } else {
            cacheAd(advertise);
        }
    }

    /**
     * Acts only if a request is still in flight; callbacks that arrive later are filtered by
     * callStartTime.
     */
    private void onTimeout() {
        AdvertiseHelper2.AdItem advertise = preloadingAdvertise;
        if (advertise != null) {
            notifyLoadError(buildTimeoutError(advertise));
            scheduleNextPreload();
        }
    }

    public boolean isActivityAlive() {
        return activityRef != null && activityRef.get() != null;
    }

    /**
     * Always schedules the next step, even when addAd discards the ad as expired.
     */
    public void cacheAd(AbstractRewardedAdvertise advertise) {
        cache.addAd(advertise);
        scheduleNextPreload();
    }

    public PreloadListener getListener() {
        return listener;
    }

    /**
     * onPreloadStart fires just before each network request, never for cache hits, and
     * onPreloadLoaded after each delivered network load, late ones included.
     */
    public interface PreloadListener {
        void onPreloadStart(AdvertiseHelper2.AdItem advertise, Bundle data);

        void onPreloadLoaded(AbstractRewardedAdvertise advertise, Bundle data);
    }

    public static RewardAdvertiseWareHouse getInstance() {
        return instance;
    }
}
