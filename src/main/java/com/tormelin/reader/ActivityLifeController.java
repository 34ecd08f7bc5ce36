/*
 * Receives activity lifecycle events to count started activities, lock screens to portrait, and
 * run an app-open ad flow across leaving and returning to the app. When the started count drops to
 * zero, onAppForeground stamps lastForegroundTime and sets AppConfig.fromBackground. If
 * canShowSplashAd allows it, onAppForeground then requests position 1's ad units one by one until
 * one loads, and the loaded ad is parked in pendingReward. When an activity starts again with
 * fromBackground set, handlePendingOnStart takes pendingReward and either shows it after a
 * main-thread post or destroys it, depending on time away, the configured interval and other
 * gates. The static bridge methods let anonymous callbacks reach private instance methods through
 * an explicit controller.
 */
package com.tormelin.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenberen.pay.base.PayManager;
import com.tormelin.advertise.AbstractRewardedAdvertise;
import com.tormelin.advertise.AdvertiseAttachActivity;
import com.tormelin.advertise.AdvertiseCallback;
import com.tormelin.advertise.AdvertiseCallbacks;
import com.tormelin.advertise.AdvertiseConfig;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.RewardAdvertiseWareHouse;
import com.tormelin.advertise.RewardVediolAdvertiseListener;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.advertise.app.AdPreloadManager;
import com.tormelin.advertise.app.AdTypeUtils;
import com.tormelin.advertise.app.PositionAdvertiseCallbackDefaults;
import com.tormelin.analytics.AdAnalytics;
import com.tormelin.analytics.AnalyticsEvents;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ElementAnalytics;
import com.tormelin.beandata.shelf.Response_40037;
import com.tormelin.bookread.EyestrainActivity;
import com.tormelin.bookread.text.textpanel.PanelMetrics;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.common.SplashAdGate;
import app.config.AppConfig;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.PayBaseActivity;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.resource.dynamic.ErrorReporter;
import com.tormelin.desk.DeskUpdater;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.AppActivityLifecycleCallbacks;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.pay.ThirdPayActivity;
import com.tormelin.reader.activity.GuideActivity;
import com.tormelin.reader.activity.LoginActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.SplashAbroadActivity;
import com.tormelin.reader.activity.SplashActivity;
import com.tormelin.reader.common.ReadLinkHelper;
import com.tormelin.reader.pay.OrderReporter;
import com.tormelin.reader.utils.AppUpdateHelper;
import com.tormelin.ump.UmpHelper;

import lifecycle.ActivityPreCreateHook;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.Future;

public class ActivityLifeController implements AppActivityLifecycleCallbacks {
    public static final boolean DEBUG_MODE = false;
    private static final String TAG = "ActivityLifeController";
    /**
     * Counts activities between onActivityStarted and onActivityStopped; zero means none is
     * visible.
     */
    int startedCount = 0;
    /**
     * Set on each pause of a BaseActivity to that activity's hashCode; pauses of other activity
     * types leave it unchanged.
     */
    public static int lastActivityHash = 0;
    /**
     * Guards initBookRead so bitmap preparation and panel measurement run once per controller, on
     * the first created activity.
     */
    boolean bookReadInitDone = false;
    /**
     * Wall-clock millis of the last time startedCount reached zero; handlePendingOnStart measures
     * time away against it.
     */
    private long lastForegroundTime = 0L;
    /**
     * Fallback ad interval, used only if reading the app config throws. At 0 the interval check
     * only needs some time away.
     */
    private int defaultTimeoutSeconds = 0;
    private Application application;
    /**
     * Cleared on every activity start; while true, canShowSplashAd refuses a new ad request.
     */
    public static boolean rewardShown = false;
    /**
     * True from requestSplashAd until the unit chain ends or a loaded result arrives, so a second
     * chain cannot start alongside it.
     */
    private boolean requestInFlight = false;
    /**
     * Delayed task from schedulePreload; cancelPreload interrupts it whenever an activity starts.
     */
    private Future preloadTask = null;
    /**
     * Holds at most one loaded ad awaiting display. Every path that takes it out either shows the
     * ad or destroys it.
     */
    Pair<AdAppTracker.PositionAdvertise, AbstractRewardedAdvertise> pendingReward = null;

    public ActivityLifeController(Application application) {
        this.application = application;
    }

    @Override
    public void onActivityPrepare(Activity activity) {
        markAppForeground(activity);
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        markAppForeground(activity);
        ActivityPreCreateHook.INSTANCE.onPreCreate(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        markAppForeground(activity);
        // Runs only for the first created activity, because of bookReadInitDone.
        initBookRead(activity);

        // 禁止手机横屏
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Throwable e) {
            // A failure to set the orientation is reported, not thrown, so the remaining creation
            // steps still run.
            ErrorReporter.report(e);
        }
        //第一次启动main页面的时候调用拉去订单
        if (activity instanceof MainActivity && savedInstanceState == null) {
            // The null savedInstanceState check excludes a MainActivity recreated from saved
            // state.
            OrderReporter.fetchOrders();
        }

        // Runs for every created activity, not only the first.
        UmpHelper.INSTANCE.requestConsentUpdate(activity);

        // 通过链接打开引导页时，不再展示开屏广告
        if (activity instanceof GuideActivity && AppConfig.fromBackground && hasDeepLink(activity.getIntent())) {
            // Clearing the flag also makes the next onActivityStarted skip handlePendingOnStart,
            // and stops any running ad unit chain, since requestAd checks this flag.
            AppConfig.fromBackground = false;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AdvertiseHelper2.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The ad helper is told about every resume; only the update prompt is skipped for no-ad
        // activities.
        AdvertiseHelper2.onActivityResumed(activity);

        if (isNoAdActivity(activity)) {
            return;
        }
        AppUpdateHelper.showIfDownloaded(activity);
    }

    /**
     * Activities where the app-open ad and the update prompt are suppressed: guide, splash, abroad
     * splash, login, eyestrain, and any PayBaseActivity subclass.
     */
    private boolean isNoAdActivity(Activity activity) {
        return activity instanceof GuideActivity || activity instanceof SplashActivity || activity instanceof SplashAbroadActivity
                || activity instanceof LoginActivity || activity instanceof EyestrainActivity || activity instanceof PayBaseActivity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdvertiseHelper2.onActivityPaused(activity);
        AppUpdateHelper.removeSnackbar(activity);
        if (activity instanceof BaseActivity) {
            lastActivityHash = activity.hashCode();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // On a switch between activities the new start runs before the old stop, so the count
        // reaches zero only when no activity is visible. If ClickUtils.isSuppressed() is true at
        // that moment, the whole onAppForeground step is skipped.
        startedCount--;
        if (startedCount == 0 && !ClickUtils.isSuppressed()) {
            onAppForeground(activity);
        }
    }

    private void initBookRead(Activity activity) {
        if (bookReadInitDone) return;
        bookReadInitDone = true;

        BitmapUtil.prepare(activity);
        PanelMetrics.measure(activity);
    }

    /**
     * Ignores its argument. Because it is called from prepare, pre-create and create,
     * initProcess(true) can run several times for one activity.
     */
    private void markAppForeground(Activity activity) {
        ApplicationReader.initProcess(true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Any delayed foreground task is cancelled as soon as an activity becomes visible.
        cancelPreload();

        if (AppConfig.fromBackground && !(activity instanceof GuideActivity)) {
            boolean isNoAd = isNoAdActivity(activity);
            // The flag is cleared before the no-ad check, so only the first non-guide activity
            // started after returning runs this block; a GuideActivity leaves the flag set.
            AppConfig.fromBackground = false;

            if (!isNoAd) {
                handlePendingOnStart(activity);
            }
        }
        // Both are reset on every start, whatever the activity; onADClicked sets cacheEnabled true
        // again while an ad is up.
        AdvertiseConfig.cacheEnabled = false;
        rewardShown = false;
    }

    /**
     * The steps run in order: fetch orders, resume links, read the interval, run the order fix,
     * then move pendingReward into a local and clear the field, so the parked ad is handled once.
     */
    private void handlePendingOnStart(Activity act){
        OrderReporter.fetchOrders();
        // Example: back after 1500 ms, the link resume runs (more than 1000) but the order fix
        // below does not (it needs more than 2000).
        if (Calendar.getInstance().getTimeInMillis() - lastForegroundTime > 1000 && act instanceof BaseActivity) {
            ReadLinkHelper.handleAppResume((BaseActivity) act, true, false);
        }
        // The interval is treated as seconds: it is multiplied by 1000L before the comparison.
        int ms = defaultTimeoutSeconds;
        try {
            ms = AppConfigHolder.getInstance().getAppOpenAdIntervalAndroid();
        } catch (Throwable error) {
            ErrorReporter.report(error);
        }
        if (Calendar.getInstance().getTimeInMillis() - lastForegroundTime > 2000 && act instanceof BaseActivity) {
            PayManager.orderFixService("6");
        }
        Pair pending = pendingReward;
        pendingReward = null;
        // Example: interval 30 and 45000 ms away gives 45000 > 30000, which passes the time check.
        // The ad also needs no active ThirdPayActivity, plus AdPreloadManager.canShowAd() and
        // ActivityUtils.isAdAllowed() both true.
        boolean canShowReward = !ThirdPayActivity.isActive && AdPreloadManager.canShowAd() && Calendar.getInstance().getTimeInMillis() - lastForegroundTime > ms * 1000L && ActivityUtils.isAdAllowed();
        // Both operands are evaluated. If the splash gate blocks or any check fails, the parked ad
        // is destroyed instead of shown.
        if (!SplashAdGate.INSTANCE.isBlocked() & canShowReward) {
            // Only a weak reference crosses the post, so the activity passed on may be null;
            // showRewardAd destroys the ad when ActivityUtils.isInvalid rejects it.
            WeakReference activityRef = new WeakReference(act);
            ThreadHelper.postToMain(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) activityRef.get();
                    showPendingReward(ActivityLifeController.this, activity, pending);
                }
            });
        } else {
            showPendingAd(pending);
        }
    }
    private static boolean canShowSplashAd() {
        // A new app-open request needs no reward shown since the last start, an idle ad factory,
        // no ad screen already showing, and AdPreloadManager.canShowAd().
        return !rewardShown && !AdvertiseFactory.isBusy()
                && !AdvertiseAttachActivity.isShowing
                && AdPreloadManager.canShowAd();
    }

    private void cancelPreload(){
        if (preloadTask != null) {
            // cancel(true) interrupts the sleeping task; the field is nulled either way.
            preloadTask.cancel(true);
        }
        preloadTask = null;
    }
    private void schedulePreload(Activity activity){
        // Waits 1000 ms on the network executor, then, unless clicks are suppressed, posts to main
        // and runs onAppForeground if the activity is still valid. An interrupt ends the wait
        // early and is reported, but the task still goes on to those checks.
        WeakReference activityRef = new WeakReference(activity);
        preloadTask = NetExecutor.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ErrorReporter.report(e);
                }
                if (ClickUtils.isSuppressed()) {
                    return;
                }
                ThreadHelper.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        Activity currentActivity = (Activity) activityRef.get();
                        if (ActivityUtils.isInvalid(currentActivity)) {
                            return;
                        }
                        onForegroundEntered(ActivityLifeController.this, currentActivity);
                    }
                });
            }
        });
    }
    private boolean hasDeepLink(Intent intent) {
        // Counts as a link any intent data, or an extra under changdu_uri or uri; a null intent or
        // no extras counts as none.
        if (intent == null) return false;

        if (intent.getData() != null) return true;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return false;

        return bundle.containsKey("changdu_uri") || bundle.containsKey("uri");
    }

    private void onAppForeground(Activity activity) {
        // Returns at once if an activity started again before this ran, which can happen on the
        // delayed path through schedulePreload.
        if (startedCount > 0) {
            return;
        }
        // Time and flag are set before the request, because requestAd aborts unless fromBackground
        // is already true.
        lastForegroundTime = Calendar.getInstance().getTimeInMillis();

        AppConfig.fromBackground = true;

        Pair<AdAppTracker.PositionAdvertise, AbstractRewardedAdvertise> pending = pendingReward;
        pendingReward = null;

        // Any ad still parked from an earlier cycle is destroyed before a new one is requested.
        showPendingAd(pending);

        // 请求广告：全屏广告
        if (canShowSplashAd()) {
            WeakReference controllerRef = new WeakReference(this);
            // Holds the controller only weakly. A result arriving after the controller is gone, or
            // one with no ad items, is dropped.
            AdAppTracker.requestPositionAdvertise(1, new AdAppTracker.PositionAdvertiseCallback() {
                @Override
                public void onLoaded(AdAppTracker.PositionAdvertise positionAdvertise) {
                    ActivityLifeController controller = (ActivityLifeController) controllerRef.get();
                    if(controller == null){
                        return;
                    }
                    if (positionAdvertise != null && positionAdvertise.adItems != null && !positionAdvertise.adItems.isEmpty()) {
                        // The unit list's exposure is reported before the load chain starts.
                        AnalyticsReporter.reportExposureJson(AnalyticsEvents.buildAdUnitsEvent(80010100L, "SplashAd", AdTypeUtils.joinTopOnUnitIds(positionAdvertise.adItems), 1, true), null);
                        onPositionAdReady(controller, positionAdvertise);
                    }
                }

                @Override
                public void onFailed(int errorCode, Response_40037 responseObject) {
                    PositionAdvertiseCallbackDefaults.onFailed(this, errorCode, responseObject);
                }
            });
        }

        // Runs whether or not an ad was requested.
        AppUpdateHelper.clearPending();
        DeskUpdater.INSTANCE.refreshAppWidget(activity.getApplication());
    }

    static void onPositionAdReady(ActivityLifeController controller, AdAppTracker.PositionAdvertise pa) {
        controller.requestSplashAd(pa);
    }

    private void requestSplashAd(AdAppTracker.PositionAdvertise pa) {
        // A second call is a no-op until the running chain ends. The bundle carries the position
        // id and content url to every unit tried.
        if (requestInFlight) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt(AdvertiseConfig.positionKey, pa.positionId);
        data.putString("AD_CONTENT_URL", pa.contentUrl);

        requestInFlight = true;
        requestAd(pa, data, 0);
    }

    // 按顺序依次请求广告单元，失败或不支持时尝试下一个
    private void requestAd(AdAppTracker.PositionAdvertise positionAdvertise, Bundle data, int index) {
        // Ends the chain and clears requestInFlight when the app is visible again, the list is
        // missing, or every unit was tried. Example: with three units, where the first is
        // unsupported, the second is refused and the third errors, indices 0, 1 and 2 are tried
        // and index 3 ends the chain.
        if (!AppConfig.fromBackground || positionAdvertise == null || positionAdvertise.adItems == null || index >= positionAdvertise.adItems.size()) {
            requestInFlight = false;
            return;
        }
        AdvertiseHelper2.AdItem item = positionAdvertise.adItems.get(index);
        // Unsupported sdk and ad type pairs are skipped at once by recursing with the next index.
        if (!AdvertiseHelper2.AdItem.isSupported(item.sdkType, item.adType)) {
            requestAd(positionAdvertise, data, index + 1);
            return;
        }
        // Prefers the warehouse context and falls back to the application context.
        Context context = RewardAdvertiseWareHouse.getInstance().getContext();
        if (context == null) {
            context = ApplicationReader.appContext;
        }
        // A false return means the request was not issued, so the next unit is tried at once. A
        // later onAdError also advances to the next index, while onAdLoad ends the chain.
        if (!AdvertiseFactory.getInstance().requestAdvertise(context, item.sdkType, item.adType, item.adUnitId, data, new AdvertiseCallback<AbstractRewardedAdvertise>() {
            @Override
            public void onAdLoad(AbstractRewardedAdvertise advertiseResult) {
                onRewardLoaded(ActivityLifeController.this, positionAdvertise, advertiseResult);
            }

            @Override
            public void onAdLoaded(AdvertiseInfo adInfo) {
                AdvertiseCallbacks.onAdLoaded(this, adInfo);
            }

            @Override
            public void onEvent(String event, Bundle eventData) {
                AnalyticsManager.getAnalyticsApi().onEvent(ThreadHelper.appContext, event, eventData);
            }

            @Override
            public void onAdError(AdvertiseError adError) {
                requestAdAtIndex(ActivityLifeController.this, positionAdvertise, data, index + 1);
            }
        })) {
            requestAd(positionAdvertise, data, index + 1);
        }
    }

    private void onAdLoadedResult(AdAppTracker.PositionAdvertise positionAdvertise,  AbstractRewardedAdvertise advertiseResult) {
        // Ends the chain; a null ad leaves pendingReward untouched. Otherwise the older parked ad
        // is destroyed, and the new one is parked only while the app is still away; if the user is
        // already back it is destroyed rather than shown late.
        requestInFlight = false;
        if (advertiseResult == null) {
            return;
        }
        showPendingAd(pendingReward);
        pendingReward = null;

        if (AppConfig.fromBackground) {
            pendingReward = new Pair<>(positionAdvertise, advertiseResult);
        } else {
            AdvertiseHelper2.destroyAdvertise(advertiseResult);
        }
    }

    /**
     * Destroys the ad half of the pair without showing it; a null pair does nothing.
     */
    private void showPendingAd(Pair<AdAppTracker.PositionAdvertise, AbstractRewardedAdvertise> pendingReward) {
        if (pendingReward == null) {
            return;
        }
        AdvertiseHelper2.destroyAdvertise(pendingReward.second);
    }

    static void onRewardLoaded(ActivityLifeController controller, AdAppTracker.PositionAdvertise positionAdvertise, AbstractRewardedAdvertise advertiseResult) {
        controller.onAdLoadedResult(positionAdvertise,  advertiseResult);
    }

    static void requestAdAtIndex(ActivityLifeController controller, AdAppTracker.PositionAdvertise positionAdvertise, Bundle data, int index) {
        controller.requestAd(positionAdvertise, data, index);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    static void showPendingReward(ActivityLifeController controller, Activity activity, Pair pair) {
        controller.showRewardAd(activity, pair);
    }

    /**
     * A null pair or null ad does nothing. An invalid activity, or a device failing
     * DeviceUtils.isDeviceAllowed, gets the ad destroyed.
     */
    private void showRewardAd(Activity activity, Pair<AdAppTracker.PositionAdvertise, AbstractRewardedAdvertise> pending) {
        if (pending == null) {
            return;
        }
        AdAppTracker.PositionAdvertise positionAdvertise = pending.first;
        AbstractRewardedAdvertise advertise = pending.second;
        if (advertise == null) {
            return;
        }
        if (ActivityUtils.isInvalid(activity) ) {
            AdvertiseHelper2.destroyAdvertise(advertise);
            return;
        }
        if (DeviceUtils.isDeviceAllowed()) {

            // The position falls back to 0 when the pair carries no positionAdvertise.
            int adUnitKey = positionAdvertise == null ? 0 : positionAdvertise.position;

            Bundle appendData = new Bundle();
            WeakReference activityWeakReference = new WeakReference(activity);
            // Set before show and cleared on error or close, which keeps canShowSplashAd from
            // requesting another ad in the meantime.
            AdvertiseAttachActivity.isShowing = true;

            advertise.show(activity, appendData, new RewardVediolAdvertiseListener() {

                @Override
                public void onADClicked(AdvertiseInfo advertiseInfo) {
                    // A click turns caching on until the next activity start resets it.
                    AdvertiseConfig.cacheEnabled = true;
                    AdAnalytics.reportAdPreload((Context) activityWeakReference.get(), advertiseInfo,
                            adUnitKey);
                }

                @Override
                public void onAdLoaded(AdvertiseInfo adInfo) {
                    AdvertiseCallbacks.onAdLoaded(this, adInfo);
                }

                @Override
                public void onAdError(AdvertiseError adError) {
                    AdvertiseAttachActivity.isShowing = false;
                    try {
                        AnalyticsReporter.reportAdErrorAtPosition(adError,
                                "splashAdShow");
                    } catch (Throwable throwable) {
                        LogHelper.logError(throwable);
                    }
                }

                @Override
                public void onAdClose(AdvertiseInfo adInfo) {
                    AdvertiseAttachActivity.isShowing = false;
                    AdAnalytics.reportAdActivityPreload((Activity) activityWeakReference.get(), adInfo, adUnitKey);
                }

                @Override
                public void onAdExposure(AdvertiseInfo adInfo) {
                    AnalyticsReporter.reportExposureJson(AnalyticsEvents.buildAdUnitEvent(80010100L, "SplashAd", adInfo.adUnitId, 2), null);
                    AdAnalytics.reportAdShow((Context) activityWeakReference.get(), adInfo,
                            adUnitKey);
                    AdAnalytics.reportAdPositionExposure((Context) activityWeakReference.get(), adUnitKey);
                }

                @Override
                public void onAdReward(AdvertiseInfo adInfo) {

                }

                @Override
                public void onAdLoad(AbstractRewardedAdvertise advertise) {
                    // 上报第一优先级广告单元曝光数
                    AnalyticsReporter.reportExposureJson(AnalyticsEvents.buildAdUnitsEvent(80010100L, "SplashAd", AdTypeUtils.joinTopOnUnitIds(positionAdvertise.adItems), 1, true), null);
                }

                @Override
                public void onPayEvent(AdvertiseInfo advertiseInfo) {
                    ElementAnalytics.trackAdPay(advertiseInfo, advertiseInfo.payValue, adUnitKey, null);

                    AdAnalytics.reportAdRevenue((Context) activityWeakReference.get(), advertiseInfo, adUnitKey);
                }

                @Override
                public void onEvent(String event, Bundle eventData) {
                    AnalyticsManager.getAnalyticsApi().onEvent(AppConfig.getAppContext(), event,
                            eventData);
                }
            });
        } else {
            AdvertiseHelper2.destroyAdvertise(advertise);
        }
    }

    static void onForegroundEntered(ActivityLifeController controller, Activity currentActivity) {
        // Bridge used by the delayed task's posted runnable to reach the private onAppForeground.
        controller.onAppForeground(currentActivity);
    }
}
