/*
 * Holds loaded reward ads in a list, newest first, and hands them out by ad unit id. addAd pushes
 * fresh ads onto the head and releases ones that are already expired. takeAdById and removeAdsById
 * walk from the head, dropping and releasing expired ads as they go, so a lookup also prunes the
 * cache. Ads leave through AdvertiseHelper2.releaseAd, except one returned by takeAdById, which
 * passes to the caller.
 */
package com.tormelin.advertise.view;

import com.tormelin.advertise.AdContent;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.AdvertiseResult;
import com.tormelin.changdulib.AppExecutors;
import app.config.AppConfig;
import com.tormelin.commonlib.common.ToastHelper;
import com.tormelin.frame.ThreadHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RewardAdCache {

    public final static String LOG_TAG = "ADVERTISE_LOG";

    /**
     * Ordered newest first because addAd uses push, so when two ads share a unit id the newer one
     * is found first.
     */
    public LinkedList<AdvertiseResult> ads = new LinkedList<>();

    /**
     * Each ad is released before the list is emptied, so none is dropped unreleased.
     */
    public void clearAll() {
        for (AdvertiseResult ad : ads) {
            AdvertiseHelper2.releaseAd(ad);
        }
        ads.clear();
    }

    public void removeExpired() {
        Iterator<AdvertiseResult> iterator = ads.iterator();
        while (iterator.hasNext()) {
            AdContent content = iterator.next();
            if (content.isExpired()) {
                AdvertiseHelper2.releaseAd(content);
                iterator.remove();
            }
        }
    }

    public List<String> getAdIds() {
        List<String> idList = new ArrayList<>(ads.size());

        for (AdvertiseResult advertiseResult : ads) {
            idList.add(advertiseResult.adUnitId);
        }

        return idList;
    }

    /**
     * Removes and returns the newest unexpired ad whose unit id equals adId, or null. Expired ads
     * met before the match are released and removed; those after it stay. With [A expired, B, A]
     * and adId A, the first A is released and the last A is returned.
     */
    public AdvertiseResult takeAdById(String adId) {
        Iterator<AdvertiseResult> iterator = ads.iterator();
        AdvertiseResult advertiseResult = null;
        while (iterator.hasNext()) {
            AdvertiseResult next = iterator.next();
            if (next.isExpired()) {
                iterator.remove();
                AdvertiseHelper2.releaseAd(next);
            } else if (next.adUnitId.equals(adId)) {
                iterator.remove();
                advertiseResult = next;
                break;
            }
        }
        return advertiseResult;
    }

    public void addAd(AdvertiseResult advertiseResult) {
        if (advertiseResult == null) {
            return;
        }

        if (advertiseResult.isExpired()) {
            AdvertiseHelper2.releaseAd(advertiseResult);
            return;
        }

        // push inserts at the head, so the next lookup finds this ad before older ones with the
        // same unit id.
        ads.push(advertiseResult);

        if (AppExecutors.getInstance().isDebug()) {
            String message = "激励广告加载成功 加入缓存：" + advertiseResult.adUnitId + ",缓存数量=:" + ads.size();
            ToastHelper.showToast(message);
            AppConfig.writeLog(ThreadHelper.appContext, message);
        }
    }

    /**
     * Removes and releases ads whose unit id is in adIds, plus every expired ad met on the way,
     * and counts both kinds. A null or empty adIds returns 0 and leaves expired ads in place.
     */
    public int removeAdsById(String... adIds) {
        int removeCount = 0;
        if (adIds == null || adIds.length == 0) {
            return removeCount;
        }
        Iterator<AdvertiseResult> iterator = ads.iterator();
        while (iterator.hasNext()) {
            AdvertiseResult next = iterator.next();
            if (next.isExpired()) {
                removeCount++;
                iterator.remove();
                AdvertiseHelper2.releaseAd(next);
                continue;
            }
            for (int i = 0; i < adIds.length; i++) {
                String adId = adIds[i];
                if (next.adUnitId.equals(adId)) {
                    removeCount++;
                    iterator.remove();
                    AdvertiseHelper2.releaseAd(next);
                    if (AppExecutors.getInstance().isDebug()) {
                        String message = "卸载激励广告id------------:" + adId;
                    }
                    break;
                }
            }

        }
        if (AppExecutors.getInstance().isDebug()) {
            String message = "激励广告缓存移除成功   缓存内剩余广告数量=:" + ads.size();
        }
        return removeCount;
    }

}
