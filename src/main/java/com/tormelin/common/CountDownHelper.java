/*
 * Shows countdowns for limited-time offers on CustomCountDowView and batches their exposure
 * reports. The bind and show methods set visibility and time left from an ActiveData. For
 * activities with limit type 4 and a charge type other than 2 they pass null, which hides the
 * view. trackExposeCountDown queues the data with a weak reference to its view and schedules a
 * main-thread tick. The tick sends all queued expose keys in one 3720 request and, on StatusCode
 * 10000, resets each data object and restarts its still-living view.
 */
package com.tormelin.common;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.tormelin.beandata.CardInfo;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.response.AbsMoneyPrice;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.active.ActiveData;
import com.tormelin.beandata.response.active.IActive2;
import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.recharge.DiscountPopCallBack;
import com.tormelin.recharge.RechargeDiscountHelper;
import com.tormelin.recharge.RechargeInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import request.RequestBuilder;

public class CountDownHelper {
    //等待上报的曝光记录
    public static List<ExposeEntry> pendingExposes = new ArrayList<>();
    /**
     * Runs flushExposes on each timer tick; scheduleExposeTick posts this same instance.
     */
    public static ActivityTimerTask exposeTickListener = new ActivityTimerTask() {
        @Override
        public void onTimerTick() {
            flushExposes();
        }
    };

    static void flushExposes() {
        reportExposes();
    }

    static void refreshCountDown(ActiveData activeData,
                                 CustomCountDowView count_down) {
        resetCountDown(activeData, count_down);
    }


    public static void bindActiveCountDown(IActive2 active, CustomCountDowView count_down) {
        ActiveData activeData = active == null ? null : active.getActiveData();
        // For example, limit type 4 with charge type 1 hides the view, while with charge type 2
        // the countdown still shows.
        if (active != null && active.getLimitTimeType() == 4 && active.getChargeType() != 2) {//不限时的活动就不展示倒计时了
            activeData = null;
        }
        showCountDown(activeData, count_down);
    }

    public static void bindCardCountDown(CardInfo cardInfo, CustomCountDowView itemCountDown) {
        bindActiveCountDown(cardInfo, itemCountDown);
    }

    public static void showCountDown(ActiveData dataBean, CustomCountDowView count_down) {
        if (count_down == null) {
            return;
        }
        if (dataBean == null) {
            count_down.setVisibility(GONE);
            return;
        }
        // Any running tick stops before the new state is applied.
        count_down.stopTick();
        long actLeftTime = dataBean.getActLeftTime();
        // With exposure pending and time left, the time is set in milliseconds (90 s becomes
        // 90000) without starting. Otherwise resetCountDown starts the countdown when at least 1 s
        // remains and hides the view at 0 or below.
        if (dataBean.needExpose() && actLeftTime > 0) {
            count_down.setLeftTimeMillis(actLeftTime * 1000L);
            count_down.setVisibility(VISIBLE);
        } else { //时间到了
            resetCountDown(dataBean, count_down);
        }
    }

    /**
     * Card, SVIP and charge item bind the same view in that order, so the last one present decides
     * its final state.
     */
    public static void bindRechargePopCountDown(RechargeInfo rechargePopData, CustomCountDowView countDowView) {
        if (rechargePopData == null) {
            return;
        }
        CardInfo cardInfo = rechargePopData.getCardInfo();
        if (cardInfo != null) {
            bindCardCountDown(cardInfo, countDowView);
        }
        StoreSvipDto svipDto = rechargePopData.getStoreSvipDto();
        if (svipDto != null) {
            bindSvipCountDown(svipDto, countDowView);
        }
        AbsMoneyPrice chargeItem = rechargePopData.getChargeItem();
        if (chargeItem != null) {
            showCountDown(chargeItem.getActiveData(), countDowView);
        }
    }

    public static void bindSvipCountDown(StoreSvipDto storeSvipDto, CustomCountDowView itemCountDown) {
        bindActiveCountDown(storeSvipDto, itemCountDown);
    }

    public static boolean isLimitTimeActive(IActive2 data) {
        // A null activity counts as limited; only limit type 4 does not.
        return data == null || data.getLimitTimeType() != 4;
    }

    @MainThread
    private static void reportExposes() {
        // Snapshot, then clear, so entries queued while the request runs go into the next batch.
        final List<ExposeEntry> entries = new ArrayList<>();
        entries.addAll(pendingExposes);
        pendingExposes.clear();
        StringBuilder exposes = new StringBuilder();
        for (ExposeEntry entry : entries) {
            // Only entries whose view is still alive are sent, each key followed by a comma, e.g.
            // "a,b,".
            if (entry != null && entry.activeData != null && entry.viewRef != null && entry.viewRef.get() != null) {
                exposes.append(entry.activeData.getExposeKey()).append(",");
            }
        }
        String exposeParams = exposes.toString();
        // With nothing to send, no request is made and the snapshot is dropped.
        if (TextUtils.isEmpty(exposeParams)) {
            return;
        }
        RequestBuilder builder = new RequestBuilder();
        builder.put("CostKeys", exposeParams);
        String url = builder.build(3720);
        HttpHelper.Companion center = HttpHelper.Companion;
        center.getClient().newBuilder()
            .setDataClass(Void.class)
            .setTag(3720)
            .setUrl(url)
            .setForcePull(true)
            .setCallback(new HttpCallback<BaseData<Void>>() {
                // Errors are ignored, and the batch is not re-queued.
                @Override
                public void onError(int code, @Nullable Throwable t) {

                }

                @Override
                public void onPulled(BaseData<Void> ndData) {
                    if (ndData == null) {
                        return;
                    }

                    if (ndData.StatusCode == 10000) {
                        for (ExposeEntry entry : entries) {
                            if (entry.viewRef == null) {
                                continue;
                            }
                            CustomCountDowView count_down = entry.viewRef.get();
                            if (count_down == null) {
                                continue;
                            }
                            if (entry.activeData == null) {
                                continue;
                            }
                            // The data is reset before refreshing, so the view restarts from the
                            // left time it reports after the reset.
                            entry.activeData.reset();
                            PreviewChapterCache.updateCacheTime();
                            refreshCountDown(entry.activeData, count_down);
                        }
                    }
                }
            }).get();
    }


    public static void trackExposeCountDown(ActiveData activeData, CustomCountDowView count_down) {
        if (count_down == null) {
            return;
        }

        if (activeData == null) {
            count_down.setVisibility(GONE);
            return;
        }
        // Only a view that is already visible is tracked; showCountDown or resetCountDown must
        // have shown it first.
        if (count_down.getVisibility() != VISIBLE) {
            return;
        }
        if (activeData.needExpose()
            && activeData.getActLeftTime() > 0) {
            ExposeEntry entry = new ExposeEntry();
            entry.activeData = activeData;
            entry.viewRef = new WeakReference<>(count_down);
            pendingExposes.add(entry);
            //计时打点
            scheduleExposeTick();
            return;
        }

        // No exposure is needed or no time is left, so the view's countdown is stopped.
        count_down.stop();
    }

    /**
     * Same limit-type rule as bindActiveCountDown, but a null activity returns without touching
     * the view.
     */
    public static void trackCountDown(IActive2 active, CustomCountDowView count_down) {
        if (active == null) {
            return;
        }
        ActiveData activeData = active.getActiveData();
        if (active.getLimitTimeType() == 4 && active.getChargeType() != 2) {//不限时的活动就不展示倒计时了
            activeData = null;
        }
        trackExposeCountDown(activeData, count_down);
    }

    /**
     * Holds the view weakly so that a queued entry does not keep the view alive; reportExposes
     * skips cleared references.
     */
    public static class ExposeEntry {
        ActiveData activeData;
        WeakReference<CustomCountDowView> viewRef;
    }

    @MainThread
    public static void applyCardDiscount(CardInfo info, RechargeDiscountHelper discountHelper, DiscountPopCallBack discountCallBack) {
    }

    public static void applyRechargePopDiscount(
        RechargeInfo rechargePopData,
        RechargeDiscountHelper discountHelper,
        DiscountPopCallBack discountCallBack
    ) {
        if (rechargePopData == null) {
            return;
        }
        CardInfo cardInfo = rechargePopData.getCardInfo();
        if (cardInfo != null) {
            applyCardDiscount(cardInfo, discountHelper, discountCallBack);
        }
        StoreSvipDto svipDto = rechargePopData.getStoreSvipDto();
        if (svipDto != null) {
            applySvipDiscount(svipDto, discountHelper, discountCallBack);
        }
    }

    @MainThread
    public static void applySvipDiscount(StoreSvipDto svip, RechargeDiscountHelper discountHelper,
                                         DiscountPopCallBack discountCallBack) {
    }

    private static void resetCountDown(ActiveData data, CustomCountDowView count_down) {
        long actLeftTime = data.getActLeftTime();
        // Left time is in seconds: 5 starts a 5000 ms countdown, and 0 or less hides the view.
        boolean show = actLeftTime >= 1;
        count_down.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            count_down.startCountdown(actLeftTime * 1000);
        }
    }

    private static void scheduleExposeTick() {
        // The same task runs at the front of the main queue and again after 1000 ms, so entries
        // queued in between are flushed a second later. Calling this for each entry posts more
        // ticks, and runs with nothing queued return early.
        ThreadHelper.postAtFrontOfQueue(exposeTickListener);
        ThreadHelper.postDelayedOnMain(exposeTickListener, 1000);
    }


}
