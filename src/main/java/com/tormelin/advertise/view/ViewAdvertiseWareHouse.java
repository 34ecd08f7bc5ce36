/*
 * Queues view ad requests for one activity and serves them one at a time, either from a cache or
 * through a fresh load. requestAd appends a PendingRequest and schedules processNextRequest on the
 * main thread. That method pops the head and answers it from adCache when any of its spots has an
 * ad; otherwise it starts a load, unless maxRequestCount loads are already running. Load and error
 * callbacks lower requestCount, deliver the result (or pass a loaded ad to another waiting
 * request, or cache it) and schedule the next pass 100 ms later, so the queue drains through
 * repeated scheduling. paused, destroyed and each request's cancel flag stop or redirect this
 * flow.
 */
package com.tormelin.advertise.view;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.tormelin.advertise.AdCache;
import com.tormelin.advertise.AdvertiseCallback;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.AdvertiseResult;
import com.tormelin.advertise.AdvertiseViewRequestHelper;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.EventReporter;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.ActivityTimerTask;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ViewAdvertiseWareHouse {

    /**
     * The && false keeps this false whatever ThreadHelper.DEBUG is, so the DEBUG blocks never run.
     */
    public static final boolean DEBUG = ThreadHelper.DEBUG && false;

    /**
     * Upper bound on loads in flight; with 1, a second request waits in the queue until the first
     * load reports back.
     */
    public int maxRequestCount = 1;

    LinkedList<PendingRequest> pendingRequests = new LinkedList<>();
    AdCache<AdvertiseResult> adCache = new AdCache<>();
    private AdvertiseViewRequestHelper requestHelper;

    private boolean paused = false;

    /**
     * Loads started but not yet answered: raised just before loadAd and lowered at the start of
     * each load or error callback.
     */
    private int requestCount = 0;
    private Activity activity;
    private boolean destroyed = false;

    /**
     * Posted to the main thread by scheduleStart; each run handles at most one queued request.
     */
    private ActivityTimerTask scheduler = new ActivityTimerTask() {
        @Override
        public void execute() {
            processNextRequest();
        }
    };

    public ViewAdvertiseWareHouse(Activity activity) {
        this.activity = activity;
        requestHelper = new AdvertiseViewRequestHelper();
    }

    /**
     * One queued ask for an ad: the spots that may satisfy it, extras for the loader (its
     * "position" key also tags error reports) and the callback. finished and loaded record the
     * outcome.
     */
    public static class PendingRequest {
        public List<AdvertiseHelper2.AdItem> adSpots;
        public Bundle extras;
        public AdvertiseCallback<AdvertiseResult> callback;
        public boolean finished;
        public boolean loaded = false;
        private boolean cancelled;

        public PendingRequest(List<AdvertiseHelper2.AdItem> adSpots, Bundle extras, AdvertiseCallback<AdvertiseResult> callback) {
            this.adSpots = adSpots;
            this.extras = extras;
            this.callback = callback;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            this.cancelled = true;
        }
    }

    /**
     * Handles a finished load for peek, the request that started it; l is the start time, used
     * only in debug output.
     */
    private void callBackOnAdLoad(final PendingRequest peek, long l, final AdvertiseResult advertiseResult) {
        requestCount--;

        if (DEBUG) {
            String message = "callBackOnAdLoad !!!!!!!!!!!!!!!!!!!!!!!!!!" +
                    "advertiseRequestCount:" + requestCount + ","
                    + "time use in request:" + (System.currentTimeMillis() - l) + ","
                    + "destroy:" + destroyed;
        }

        // After destroy the ad is released at once and no further pass is scheduled from here.
        if (destroyed) {
            AdvertiseHelper2.releaseAd(advertiseResult);
            return;
        }

        if (peek != null) {
            peek.finished = true;
            peek.loaded = true;
        }

        // A cancelled or callback-less request cannot take the ad. The ad goes to the first other
        // queued request that has a callback and a spot with the same unit id, ad type and SDK
        // type; that request is removed from the queue and answered. If no request matches, the ad
        // is cached for a later pass.
        if (peek == null || peek.isCancelled() || peek.callback == null) {
            // hand the ad to another waiting request for the same ad spot
            PendingRequest findRequester = null;
            for (PendingRequest request : pendingRequests) {
                if (request.callback != null) {
                    for (AdvertiseHelper2.AdItem adItem : request.adSpots) {
                        if (adItem.adUnitId.equals(advertiseResult.adUnitId) && adItem.adType == advertiseResult.adType && adItem.sdkType == advertiseResult.adSdkType) {
                            findRequester = request;
                            break;
                        }
                    }
                    if (findRequester != null) {
                        break;
                    }
                }
            }

            if (findRequester != null) {
                pendingRequests.remove(findRequester);
                findRequester.finished = true;
                findRequester.loaded = true;
                findRequester.callback.onAdLoad(advertiseResult);
            } else {
                cacheAd(advertiseResult);
            }

            if (DEBUG) {
                String message = "callBackOnAdLoad !!!!!!!!!!!!!!!!!!!!!!!!!!" +
                        "findRequester:" + findRequester + ",ids:" + adCache.getIds();
            }
        } else {
            peek.callback.onAdLoad(advertiseResult);
        }

        scheduleNext();
    }

    private void scheduleNext() {
        // 100ms 后启动下一次
        scheduleStart(100);
    }

    private AdvertiseResult getLoadedAd(PendingRequest peek) {
        return peek == null ? null : findLoadedAd(peek.adSpots);
    }

    /**
     * Mirrors callBackOnAdLoad for failures: with no live callback the error is only reported to
     * analytics, tagged with the request's "position" extra or an empty string.
     */
    private void callBackOnAdError(final PendingRequest peek, long l, final AdvertiseError advertiseError) {
        requestCount--;

        if (peek != null) {
            peek.finished = true;
            peek.loaded = false;
        }

        if (DEBUG) {
            String s = "handleOnAdErrorCallback !!!!!!! error:" + JSON.toJSONString(advertiseError) +
                    ",advertiseRequestCount:" + requestCount + ","
                    + "time use in request:" + (System.currentTimeMillis() - l);
        }

        if (peek == null || peek.isCancelled() || peek.callback == null) {
            AnalyticsReporter.reportAdError(advertiseError, peek == null || peek.extras == null ? "" : peek.extras.getString("position", ""), false);
        } else {
            peek.callback.onAdError(advertiseError);
        }

        scheduleNext();
    }

    private void processNextRequest() {
        if (paused) {
            return;
        }

        // pop takes from the head while requestAd adds at the tail, so requests are served in
        // arrival order, apart from one pushed back below.
        PendingRequest peek = pendingRequests.size() > 0 ? pendingRequests.pop() : null;

        if (peek == null) {
            return;
        }

        // A cancelled request is dropped, but the next pass is still scheduled so the queue keeps
        // draining.
        if (peek.isCancelled()) {
            scheduleNext();
            return;
        }

        final long l = System.currentTimeMillis();

        // A cached ad for any spot answers the request without a load; getLoadedAd takes that ad
        // out of the cache.
        if (hasCachedAd(peek.adSpots)) {
            peek.finished = true;
            peek.loaded = true;
            if (peek.callback != null) {
                peek.callback.onAdLoad(getLoadedAd(peek));
            }
            scheduleNext();
            return;
        }

        if (requestCount >= this.maxRequestCount) {
            if (DEBUG) {
                String s = "stop request !!!!!!!!!!!!!!!!!!!!!!!!!!" +
                        "advertiseRequestCount:" + requestCount;
            }

            // At the limit the request goes back to the head and no pass is scheduled here; the
            // callback of the running load schedules the next pass, which retries this request
            // first.
            pendingRequests.push(peek);
        } else {
            // The callback holds the warehouse weakly. If the warehouse has been collected by the
            // time the load ends, a loaded ad is released and an error is ignored.
            final WeakReference<ViewAdvertiseWareHouse> advertiseWareHouseWeakReference = new WeakReference<>(this);

            AdvertiseCallback<AdvertiseResult> advertiseResultAdvertiseCallback = new AdvertiseCallback<AdvertiseResult>() {

                @Override
                public void onAdLoad(AdvertiseResult advertiseResult) {
                    ViewAdvertiseWareHouse advertiseWareHouse = advertiseWareHouseWeakReference.get();
                    if (advertiseWareHouse != null) {
                        // If delivery throws, the ad is still released and the exception is logged
                        // and reported.
                        try {
                            advertiseWareHouse.callBackOnAdLoad(peek, l, advertiseResult);
                        } catch (Throwable e) {
                            LogHelper.logException(e);
                            AnalyticsReporter.reportException(e);
                            AdvertiseHelper2.releaseAd(advertiseResult);
                        }
                    } else {
                        AdvertiseHelper2.releaseAd(advertiseResult);
                    }

                    if (DEBUG) {
                        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
                        String s = "starting preload on ad load :" + advertiseResult + ",current thread count:" + allStackTraces.size();
                    }
                }

                @Override
                public void onAdError(AdvertiseError advertiseError) {
                    ViewAdvertiseWareHouse advertiseWareHouse = advertiseWareHouseWeakReference.get();
                    if (advertiseWareHouse != null) {
                        advertiseWareHouse.callBackOnAdError(peek, l, advertiseError);
                    }
                }

                @Override
                public void onEvent(String event, Bundle params) {
                    EventReporter.getInstance().logEvent(ThreadHelper.appContext, event, params);
                }
            };

            if (requestHelper != null) {
                requestCount++;
                if (DEBUG) {
                    String s = "starting request !!!!!!!!!!!!!!!!!!!!!!!!!!" +
                            "advertiseRequestCount:" + requestCount;
                }

                requestHelper.loadAd(activity, peek.adSpots, peek.extras, advertiseResultAdvertiseCallback);
            }
        }
    }

    private void scheduleLater() {
        // 300ms 后启动下一次
        scheduleStart(300);
    }

    public void releaseCache() {
        adCache.clearAll();
    }

    public void clearPending() {
        if (pendingRequests != null)
            pendingRequests.clear();
    }

    public void trimCache() {
        adCache.removeExpired();
    }

    /**
     * Builds an error for a spot that cannot be served, copying the spot's SDK type, ad type and
     * unit id.
     */
    public AdvertiseError buildUnsupportedError(AdvertiseHelper2.AdItem adSpot) {
        return new AdvertiseError(adSpot.sdkType, adSpot.adType, "", adSpot.adUnitId, 9999, "not support");
    }

    /**
     * Posts the scheduler twice: at the front of the main queue now, and again after mills
     * milliseconds. Each run pops one request, so with two or more queued both runs can serve one.
     */
    public void scheduleStart(int mills) {
        if (DEBUG) {
            String message = "preparing start：" + mills;
        }

        ThreadHelper.postAtFrontOfQueue(scheduler);
        // mills 毫秒后启动
        ThreadHelper.postDelayedOnMain(scheduler, mills);
    }

    /**
     * Uses findAd, which leaves the cache unchanged; true at the first spot with an ad, false for
     * null or empty spots.
     */
    public boolean hasCachedAd(List<AdvertiseHelper2.AdItem> adSpots) {
        if (adSpots == null) {
            return false;
        }

        for (AdvertiseHelper2.AdItem adSpot : adSpots) {
            AdvertiseResult advertiseResult = adCache.findAd(adSpot);
            if (advertiseResult != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks the cache by unit id through containsAsync and stops at the first hit; marked for
     * worker threads.
     */
    @WorkerThread
    public boolean isCached(List<AdvertiseHelper2.AdItem> adSpots) {
        if (adSpots == null) {
            return false;
        }

        for (AdvertiseHelper2.AdItem adSpot : adSpots) {
            if (adCache.containsAsync(adSpot.adUnitId)) {
                return true;
            }

        }

        return false;
    }

    @Nullable
    public AdvertiseResult findLoadedAd(List<AdvertiseHelper2.AdItem> adSpots) {
        AdvertiseResult advertiseResult = null;
        for (AdvertiseHelper2.AdItem adSpot : adSpots) {
            advertiseResult = adCache.takeAd(adSpot.adUnitId);
            if (advertiseResult != null) {
                break;
            }
        }
        return advertiseResult;
    }

    /**
     * Sets destroyed so loads finishing later release their ads instead of delivering them, then
     * empties the cache; queued requests stay in the queue.
     */
    public void destroy() {
        destroyed = true;
        if (adCache != null) {
            adCache.clearAll();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        scheduleNext();
    }

    public void cacheAd(AdvertiseResult ad) {
        adCache.addAd(ad);
    }

    /**
     * A request that is already loading is no longer queued; its cancel flag makes
     * callBackOnAdLoad give the ad to another request or the cache, and makes callBackOnAdError
     * only report the error.
     */
    public void cancelRequest(PendingRequest pendingRequest) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequests.remove(pendingRequest);
        }
    }

    /**
     * Returns null without queuing when ads are disabled; otherwise the returned handle can be
     * passed to cancelRequest. A pass is posted to the front of the main queue, with another after
     * 300 ms.
     */
    public PendingRequest requestAd(List<AdvertiseHelper2.AdItem> adSpots, Bundle extras, AdvertiseCallback<AdvertiseResult> callback) {
        if (AdvertiseFactory.isAdvertiseDisabled()) {
            return null;
        }

        PendingRequest pendingRequest = new PendingRequest(adSpots, extras, callback);

        pendingRequests.add(pendingRequest);
        scheduleLater();
        return pendingRequest;
    }

    public void setCacheEnabled(boolean supportCheckCache) {
        adCache.setSupportCheckCacheAsync(supportCheckCache);
    }
}
