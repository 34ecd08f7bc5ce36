/*
 * Base for chapter panels that offer a rewarded ad to watch. It reads the freeze time from app
 * config once in the constructor, accepts only watchable ad data, and on a watch click logs the
 * event, adds a placement to the ad link and opens it through the action router. A refresh with
 * hint is sent when the ad handler receives message 9088. Subclasses drive the countdown listener,
 * whose default methods chain onCountdownTick into onStateChanged or, for AdListener, into
 * onAdClosed.
 */
package com.tormelin.bookread.text.readfile;

import android.os.Message;
import android.view.ViewStub;

import com.tormelin.ActivityResolver;
import com.tormelin.advertise.AdvertiseActionHandler;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.app.AdEventLogger;
import com.tormelin.beandata.response.AdmobAdDto20018;
import com.tormelin.bookread.text.TextReadReceiver;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.ndaction.NdActionParser;

/**
 * 基类
 */
public abstract class WatchMultiAdPartAbsHolder extends BaseChapterPanel<AdmobAdDto20018> {
    protected OnCountdownListener listener;
    protected int freezeTime; // 冻结时长(毫秒)

    public WatchMultiAdPartAbsHolder(ViewStub stub, OnCountdownListener listener) {
        super(stub);
        this.listener = listener;
        // Config gives seconds, multiplied by 1000 into the milliseconds the subclass countdown
        // divides by; for example, 30 becomes 30000.
        freezeTime = AppConfigHolder.getInstance().getConfig().getWatchAdFreezeTime() * 1000;
    }

    public void setListener(OnCountdownListener listener) {
        this.listener = listener;
    }

    // 共用数据有效性校验
    @Override
    protected boolean isDataValid(AdmobAdDto20018 data) {
        return data != null && data.watchable;
    }

    protected void onWatchClick(final AdmobAdDto20018 data) {
        if (data == null)
            return;

        // \u5199\u70b9
        AdEventLogger.log(AdEventLogger.EVENT_CLICK, "screen_half_reward");

        // The opened link carries placementid set to the same value the click log uses.
        String ndActionLink = NdActionParser.addPara(data.ndactionLink, "placementid", "screen_half_reward");

        ActionRouter.getExecutor().openUrlWithHandler(ActivityResolver.getActivity(contentView), ndActionLink, new AdvertiseActionHandler() {
            @Override
            public void onAdReward(AdvertiseInfo advertiseInfo) {
                super.onAdReward(advertiseInfo);
            }

            @Override
            public void handleMessage(Message msg) {
                // Other messages are ignored, and this handler does not call the superclass
                // handleMessage.
                if (msg.what == 9088) {
                    TextReadReceiver.sendRefreshWithHint(false, 2);
                }
            }
        });
    }

    // 倒计时监听接口
    /** Told when the ad shown by the holder was closed. */
    public interface AdListener extends OnCountdownListener {
        /**
         * Called from this interface's default onCountdownTick, so it fires on every tick a holder
         * reports unless onCountdownTick is overridden.
         */
        void onAdClosed();

        @Override
        default void onCountdownTick() {
            onAdClosed();
        }
    }

    public interface OnCountdownListener {
        default void onCountdownTick() {
            onStateChanged();
        }

        /** Same call as onCountdownTick, under the name the pay view uses. */
        default void onStateChanged() {
        }
    }
}
