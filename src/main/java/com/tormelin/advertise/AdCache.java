/*
 * Keeps loaded ads of one type in a LinkedList, newest at the head, and destroys each ad through
 * AdvertiseHelper2 when it is dropped for expiry, overflow or removal. Each method that can change
 * the list ends by calling refreshCachedIds. That method rebuilds cachedIds on the calling thread
 * and, when supportCheckCacheAsync is set, hands a snapshot to the NetExecutor so containsAsync
 * can read cachedIdsAsync under its own lock from worker threads. addAd pushes to the front and
 * trimCache evicts from the tail. Only cachedIdsAsync is guarded by a lock; ads and cachedIds take
 * none.
 */
package com.tormelin.advertise;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.AppExecutors;
import com.tormelin.common.DebugLog;
import com.tormelin.commonlib.common.ToastAlert;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.net.utils.NetExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import util.StringUtils;

public class AdCache<T extends AdContent>  {
    public static final String LOG_TAG = "ADVERTISE_LOG";
    /**
     * Ad unit ids in list order, duplicates included, rebuilt from ads on every refresh.
     */
    final List<String> cachedIds = new ArrayList<>();
    /**
     * Worker-thread copy of cachedIds, written only by updateAsyncIds and read only by
     * containsAsync, both under its own monitor; it is kept current only while
     * supportCheckCacheAsync is true.
     */
    final List<String> cachedIdsAsync = new ArrayList<>();
    /**
     * Public, so changes made directly to it bypass refreshCachedIds and leave the id lists stale.
     */
    public LinkedList<T> ads = new LinkedList<>();

    /**
     * Off by default; while false refreshCachedIds skips the worker copy and containsAsync throws.
     */
    private boolean supportCheckCacheAsync = false;


    @MainThread
    private void refreshCachedIds() {
        cachedIds.clear();
        for (T  ad : ads) {
            cachedIds.add(ad.adUnitId);
        }

        if (!supportCheckCacheAsync) {
            return;
        }

        // The snapshot is copied before posting so the worker never reads cachedIds while it is
        // being cleared and refilled; the copy lands later, so containsAsync can briefly report
        // ids from before the latest change.
        ArrayList<String>  ids = new ArrayList<>(cachedIds);
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateAsyncIds(ids);
            }
        });
    }

    /**
     * Clear and addAll run in one synchronized block so containsAsync never sees a half-filled
     * list.
     */
    @WorkerThread
    private void updateAsyncIds(ArrayList<String> ids) {
        synchronized (cachedIdsAsync) {
            cachedIdsAsync.clear();
            cachedIdsAsync.addAll(ids);
        }
    }

    /**
     * Destroys every non-null ad before clearing; an empty cache is left alone and not refreshed.
     */
    public void clearAll() {
        if(ads.size() > 0) {
            for (T advertise : ads) {
                if (advertise != null) {
                    AdvertiseHelper2.destroy(advertise);
                }
            }
            ads.clear();
            refreshCachedIds();
        }
    }

    /**
     * Removal goes through the iterator so ads can be destroyed mid-walk; ids are refreshed
     * whenever the cache was non-empty, even if nothing expired.
     */
    public void removeExpired() {
        if (ads.size() > 0) {
            Iterator<T> iterator = ads.iterator();
            while (iterator.hasNext()) {
                T ad = iterator.next();
                if (ad.isExpired()) {
                    AdvertiseHelper2.destroy(ad);
                    iterator.remove();
                }
            }
            refreshCachedIds();
        }
    }

    /**
     * 只允许在子线程调用
     */
    @WorkerThread
    public boolean containsAsync(String adUnitId) {
        // 只能子线程调用
        if (DeviceUtils.isMainThread()) {
            // A main-thread call is only reported, not rejected; the checks below still run.
            Throwable e = new RuntimeException("do not call this method on MainThread");
            AnalyticsReporter.reportException(e);
        }
        // With async support off the worker copy is never filled, so this reports and throws
        // rather than answering false.
        if (!supportCheckCacheAsync) {
            RuntimeException e = new RuntimeException("call this method check cache in thread must set supportCheckCacheAsync true but false");
            AnalyticsReporter.reportException(e);
            throw e;
        }
        // Null or empty ids return false without taking the lock.
        if (StringUtils.isEmpty(adUnitId)) {
            return false;
        }
        synchronized (cachedIdsAsync) {
            return cachedIdsAsync.contains(adUnitId);
        }
    }

    /**
     * Returns the first ad, newest first, whose sdk type, ad type and unit id all match the item;
     * the ad stays in the cache and expiry is not checked.
     */
    public T findAd(AdvertiseHelper2.AdItem advertise) {
        if (advertise == null) {
            return null;
        }

        for (T ad : ads) {
            if (ad != null && ad.adSdkType == advertise.sdkType && ad.adType == advertise.adType && ad.adUnitId.equals(advertise.adUnitId)) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Returns the internal list itself, not a copy, so callers see each later rebuild.
     */
    public List<String> getIds() {
        return cachedIds;
    }

    /**
     * Walks newest to oldest, destroying expired ads it passes, and stops at the first live ad
     * with the id, which is removed but not destroyed because the caller now holds it. Example:
     * [expired A, B, C] with id B destroys A, returns B and leaves [C]; with no match every
     * expired ad is purged and null returned.
     */
    public T takeAd(String adUnitId) {
        T result = null;

        boolean changed = false;
        Iterator<T> iterator = ads.iterator();
        while (iterator.hasNext()) {
            T advertise = iterator.next();

            if (advertise.isExpired()) { // 过期
                changed = true;
                AdvertiseHelper2.destroy(advertise);
                iterator.remove();
            } else if (advertise.adUnitId.equals(adUnitId)) {
                result = advertise;
                iterator.remove();

                changed = true;
                break;
            }
        }

        if (changed) {
            refreshCachedIds();
        }

        return result;
    }

    /**
     * An ad that is already expired is destroyed and never cached; a live one becomes the head
     * before trimCache may evict older ads.
     */
    public void addAd(T advertise) {
        if (advertise == null) {
            return;
        }

        if (advertise.isExpired()) { // 过期
            AdvertiseHelper2.destroy(advertise);
        } else {
            ads.push(advertise);

            refreshCachedIds();
            trimCache();

            if (AppExecutors.getInstance().isDebugToastEnabled()) {
                String msg = "激励广告加载成功 加入缓存："+advertise.adUnitId+",缓存数量=:"+ads.size();
                DebugLog.print(msg);
                ToastAlert.show(ThreadHelper.appContext, msg);
            }
        }
    }

    /**
     * The count includes expired ads purged along the way, not only requested ids. Example: ids
     * {X} on [expired A, X, B] returns 2 and leaves [B]. Each ad is removed at most once because
     * the inner loop breaks on a match. Null or empty input returns 0 without purging.
     */
    public int removeAds(String...adUnitIds) {
        if(adUnitIds == null || adUnitIds.length == 0)
            return 0;
        int removeAdCounts = 0;
        Iterator<T> iterator = ads.iterator();
        while (iterator.hasNext()) {
            T ad = iterator.next();
            if (ad.isExpired()) {
                AdvertiseHelper2.destroy(ad);
                iterator.remove();
                removeAdCounts++;
            }else {
                for (String adUnitId : adUnitIds) {
                    if (ad.adUnitId.equals(adUnitId)) {
                        AdvertiseHelper2.destroy(ad);
                        iterator.remove();
                        removeAdCounts++;
                        if (AppExecutors.getInstance().isDebugToastEnabled()) {
                            new StringBuilder().append("卸载激励广告id------------:").append(adUnitId);
                        }
                        break;
                    }
                }
            }
        }
        if (removeAdCounts > 0) {
            refreshCachedIds();
        }
        if (AppExecutors.getInstance().isDebugToastEnabled()) {
            new StringBuilder().append("激励广告缓存移除成功 "+"  缓存内剩余广告数量=:").append(ads.size());
        }
        return removeAdCounts;
    }

    /**
     * Removes by equals without destroying, so the caller keeps the ad; ids are refreshed even if
     * it was absent.
     */
    public void removeAd(T advertise) {
        if (advertise == null) {
            return;
        }

        ads.remove(advertise);
        refreshCachedIds();
    }

    public void setSupportCheckCacheAsync(boolean supportCheckCacheAsync) {
        this.supportCheckCacheAsync = supportCheckCacheAsync;
    }

    /**
     * When over MAX_CACHE_SIZE it first drops all expired ads, then evicts the oldest from the
     * tail until the limit is met. Example: 7 ads with one expired drops that one, then the
     * oldest, leaving 5.
     */
    public void trimCache() {
        boolean changed = false;
        if(ads.size() > AdvertiseConfig.MAX_CACHE_SIZE){
            Iterator<T> iterator = ads.iterator();
            while (iterator.hasNext()) {
                T ad = iterator.next();
                if (ad.isExpired()) { //去除过期广告
                    AdvertiseHelper2.destroy(ad);
                    iterator.remove();
                    changed = true;
                }
            }
        }


        // Zero or negative when at or below the limit, so nothing is evicted.
        int removeSize = ads.size() - AdvertiseConfig.MAX_CACHE_SIZE;
        while (removeSize > 0) {
            T advertise = ads.removeLast();
            AdvertiseHelper2.destroy(advertise);

            --removeSize;

            changed = true;
        }

        if (changed) {
            refreshCachedIds();
        }
    }
}
