package com.tormelin.advertise.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.beandata.response.Response_20002_AdUnitItem;
import com.tormelin.beandata.shelf.Response_40037;
import com.tormelin.extend.HttpHelper;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.welfare.data.BaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import request.RequestBuilder;

/**
 * The ad units of each ad position (backend 40037), kept once loaded, and the reward-showing
 * state of the app.
 */
public class AdAppTracker {
    private static final int ACTION_POSITION_ADVERTISE = 40037;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final SparseArray<PositionAdvertise> cache = new SparseArray<>();
    private static volatile boolean rewardShowing;

    /** Clears the reward-showing state (posted after a reward ad closed). */
    public static final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            setRewardShowing(false);
        }
    };

    /** A screen that shows ads, with its ad position (0: none). */
    public interface AdCallback {
        default int getAdPosition() {
            return 0;
        }
    }

    /** The ad units of one position, as the backend sends them (adUnitList) and as items. */
    public static class PositionAdvertise {
        public int positionId;
        public int position;
        public String contentUrl;
        public List<Response_20002_AdUnitItem> adUnitList;
        public List<AdvertiseHelper2.AdItem> adItems;
        public List<AdvertiseHelper2.AdItem> items;
    }

    /** The answer of a position request; callers override the pair they use. */
    public abstract static class PositionAdvertiseCallback {
        public void onLoaded(PositionAdvertise positionAdvertise) {
            onPositionLoaded(positionAdvertise);
        }

        public void onPositionLoaded(PositionAdvertise advertises) {
        }

        public void onFailed(int errorCode, Response_40037 response) {
            onPositionError(errorCode, response);
        }

        public void onPositionError(int errorCode, Response_40037 response) {
        }
    }

    public static void setRewardShowing(boolean showing) {
        rewardShowing = showing;
    }

    public static boolean isRewardShowing() {
        return rewardShowing;
    }

    public static void cachePositionAdvertise(PositionAdvertise advertise) {
        if (advertise != null) {
            synchronized (cache) {
                cache.put(advertise.positionId, advertise);
            }
        }
    }

    /** The cached units of the position, or a request for them; force skips the cache. */
    public static void loadPositionAdvertise(int positionId, PositionAdvertiseCallback callback, boolean force) {
        PositionAdvertise cached;
        synchronized (cache) {
            cached = cache.get(positionId);
        }
        if (cached != null && !force) {
            callback.onLoaded(cached);
            return;
        }
        requestPositionAdvertise(positionId, callback);
    }

    /** Asks the backend for the position's units; the callback is told on the main thread. */
    public static void requestPositionAdvertise(final int positionId, final PositionAdvertiseCallback callback) {
        NetExecutor.getExecutor().execute(() -> {
            PositionAdvertise result = null;
            int code = -1;
            try {
                String url = new RequestBuilder().addParam("positionid", positionId).buildUrl(ACTION_POSITION_ADVERTISE);
                BaseData<PositionAdvertise> data = HttpHelper.Companion.getClient().newBuilder()
                        .responseType(PositionAdvertise.class).url(url).protocolId(ACTION_POSITION_ADVERTISE).setSync(true).execute();
                if (data != null) {
                    code = data.StatusCode;
                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                        result = data.get();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            final PositionAdvertise advertise = result;
            final int errorCode = code;
            mainHandler.post(() -> {
                if (advertise == null) {
                    callback.onFailed(errorCode, null);
                    return;
                }
                advertise.positionId = positionId;
                advertise.position = positionId;
                advertise.adItems = AdConverter.convert(advertise.adUnitList);
                advertise.items = advertise.adItems;
                cachePositionAdvertise(advertise);
                callback.onLoaded(advertise);
            });
        });
    }

    /** A page with an ad position is shown: its reward units are preloaded. */
    public static void onPageResume(int position) {
        if (position > 0) {
            preloadByScene(position);
        }
    }

    /** Loads the units of the scene's position and preloads its full-screen ads. */
    public static void preloadByScene(int sceneId) {
        loadPositionAdvertise(sceneId, new PositionAdvertiseCallback() {
            @Override
            public void onLoaded(PositionAdvertise positionAdvertise) {
                List<AdvertiseHelper2.AdItem> items = AdvertiseHelper2.wrapAdItems(positionAdvertise.adItems);
                List<String> ids = new ArrayList<>();
                for (AdvertiseHelper2.AdItem item : items) {
                    ids.add(item.adUnitId);
                }
                AdvertiseHelper2.preload(ids);
            }
        }, false);
    }

    /** Reports the revenue of an ad shown at a position. */
    public static void reportPay(String adUnitId, Map<String, Object> msg, int position, String sensorsData) {
        Map<String, Object> map = new HashMap<>();
        if (msg != null) {
            map.putAll(msg);
        }
        map.put("ad_unit_id", adUnitId);
        map.put("ad_position", position);
        map.put("sensorsData", sensorsData);
        com.tormelin.analytics.AnalyticsReporter.reportEvent("AdPay", map);
    }
}
