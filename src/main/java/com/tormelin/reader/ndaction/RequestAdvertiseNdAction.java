/*
 * Handles the "requestadvertise" web action by showing a rewarded video ad and then reporting the
 * reward to the server and back to the page. shouldUrlLoading debounces the click, asks for
 * consent, and then calls requestAd. requestAd parses the ad list, builds a listener adapter, and
 * starts the ad. When the reward fires, commitAfterReward posts one of two server requests. The
 * server reply and the ad close can arrive in either order, so both are parked in static state
 * (rewardCallBackData, hasJustAdCloseClick), and callBackForReward runs only once both are
 * present. That run calls the page's JavaScript callback, shows messages, and preloads the next ad
 * for the current position.
 */
package com.tormelin.reader.ndaction;

import util.StringUtils;
import request.RequestBuilder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.MetaDataUtil;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.RetryableAdError;
import com.tormelin.advertise.RewardAdvertiseHelper;
import com.tormelin.advertise.RewardVediolAdvertiseListener;
import com.tormelin.advertise.app.AdAppHelper;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.advertise.app.AdConverter;
import com.tormelin.advertise.app.ChangduRewardVideoAdvertiseAdapter;
import com.tormelin.advertise.app.PositionAdvertiseHelper;
import com.tormelin.advertise.app.RewardAdState;
import com.tormelin.advertise.app.RewardTimeState;
import com.tormelin.analytics.AdAnalytics;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.Response_3505;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.shelf.Response_40037;
import com.tormelin.bookread.text.WatchADUnlockReadDialog;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.common.AppActivityTracker;
import com.tormelin.common.MessageHelper;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import app.config.AppConfig;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.resource.dynamic.ErrorReporter;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.response.HalfScreenExtraAdPopVo;
import com.tormelin.content.response.Response_1033;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.R;
import com.tormelin.reader.webview.WebViewHandler;
import com.tormelin.ump.UmpHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RequestAdvertiseNdAction extends NdActionParser {

    private int showPlace = 0;
    /**
     * Handler from the latest requestAd call. The loading overrides below forward show and hide
     * messages to it when it is a WebViewHandler.
     */
    private ActionHandler ndActionHandler;

    /**
     * Always returns 0, whether the click is dropped or the ad request is started. The ad request
     * runs only after the consent prompt finishes, or at once if no prompt is needed.
     */
    @Override
    protected int shouldUrlLoading(WebView v, NdAction action, ActionHandler handler) {

        // Drops a second trigger that comes within 1500 ms of the last one allowed for
        // REPEAT_LIMIT_ID.
        if(!ClickUtils.isClickAllowed(REPEAT_LIMIT_ID, 1500)) {
            return 0;
        }

        Activity activity = getActivity();

        // The consent callback may run after the screen is gone. It holds only a weak reference
        // and checks it before requesting the ad.
        WeakReference<Activity> weakActivity = new WeakReference<>(activity);

        UmpHelper.INSTANCE.showConsentIfNeeded(activity, new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityInvalid(weakActivity.get())) {
                    return;
                }
                requestAd(v, action, handler);
            }
        });

        return 0;
    }

    public static final String AD_SOURCE_TEST = "AD_SOURCE_TEST";

    public static final String KEY_CONTENT_URL = "contenturl";

    private static final String PARAM_BOOK_ID = "bookId";
    private static final String PARAM_CHAPTER_ID = "chapterId";

    /**
     * Holds everything needed to finish a reward once both the server reply and the ad close have
     * happened. Views and activities are held weakly so a parked reply does not keep a closed
     * screen alive.
     */
    private static class RewardCallBackData {
        @NonNull
        private final NdAction entity;
        private final ActionHandler handler;
        @NonNull
        private final BaseData<?> response;
        @NonNull
        private final String playedAdvertiseId;
        @NonNull
        private final WeakReference<WebView> viewRef;
        @NonNull
        private final WeakReference<Activity> activityRef;

        public RewardCallBackData(@NonNull WeakReference<Activity> activityRef,
                @NonNull NdAction entity,
                ActionHandler handler,
                @NonNull BaseData<?> response,
                @NonNull String playedAdvertiseId,
                @NonNull WeakReference<WebView> viewRef) {
            this.entity = entity;
            this.handler = handler;
            this.response = response;
            this.playedAdvertiseId = playedAdvertiseId;
            this.viewRef = viewRef;
            this.activityRef = activityRef;
        }
    }

    /**
     * Shared across instances because the ad listener and the HTTP callback finish at different
     * times. It holds at most one pending reply, and a newer reply replaces an older one.
     */
    private static RewardCallBackData rewardCallBackData = null;
    /**
     * Set true when the ad is closed and false when a new ad is exposed. Together with
     * rewardCallBackData it decides whether the reward result may be handled yet.
     */
    private static boolean hasJustAdCloseClick = false;

    /**
     * Called only when afterViewObtainType is "3" or "4". A value of "4" goes to request 5205 and
     * any other value goes to request 1033.
     */
    private void commitAfterReward(WeakReference<Activity> activityRef,
                                   AdvertiseInfo advertiseInfo,
                                   NdAction entity,
                                   WeakReference<WebView> viewRef,
                                   ActionHandler handler) {

        String afterViewObtainType = entity.getParam("afterViewObtainType");
        if ("4".equalsIgnoreCase(afterViewObtainType)) {
            commitAfterRewardOn5205(activityRef, advertiseInfo, entity, viewRef, handler);
        } else {
            commitAfterRewardOn1033(activityRef, advertiseInfo, entity, viewRef, handler);
        }

    }

    /**
     * Sends the specific fields for request 1033. The SDK and ad type are sent as numeric codes
     * from AdConverter, and the action's book, chapter, config and position ids are passed
     * through.
     */
    private static void commitAfterRewardOn1033(
            WeakReference<Activity> activityRef,
            AdvertiseInfo advertiseInfo,
            NdAction entity,
            WeakReference<WebView> viewRef,
            ActionHandler handler) {

        RequestBuilder request = new RequestBuilder();
        final String adUnitId = advertiseInfo.adUnitId;
        request.put("AdmobID", adUnitId);
        request.put("AdmobConfigId", entity.getParam("admobConfigId"));
        request.put("BookId", entity.getParam(PARAM_BOOK_ID));
        request.put("ChapterId", entity.getParam(PARAM_CHAPTER_ID));
        request.put("adSdkType", AdConverter.toSdkCode(advertiseInfo.adSdkType));
        request.put("adType", AdConverter.toAdTypeCode(advertiseInfo.adType));
        request.put("adAppId", advertiseInfo.adAppId);

        String adpositionid = entity.getParam("adpositionid");
        request.put("AdPositionId", adpositionid);
        final String jsonBody = request.build(1033);
        HttpHelper.companion.getClient()
                .newBuilder()
                .responseType(Response_1033.class)
                .setCache(true)
                .setJsonBody(jsonBody)
                .setRequestId(1033)
                .callback(new HttpCallback<BaseData<Response_1033>>() {
                    @Override
                    public void onError(int code, @Nullable Throwable error) {
                        // On a network error nothing is parked, so the later ad close finds no
                        // data and the reward flow ends after the toast.
                        ToastUtil.showToast(ResourceUtil.getString(R.string.network_anomaly));
                    }

                    @Override
                    public void onPulled(@Nullable BaseData<Response_1033> ndData) {
                        if (ndData == null) {
                            return;
                        }
                        // Parks the reply and then tries to fire it. If the ad is already closed,
                        // it runs now. Otherwise onAdClose calls triggerRewardCallBack later and
                        // runs it then.
                        final RewardCallBackData callBackData = new RewardCallBackData(
                                activityRef, entity, handler, ndData, adUnitId, viewRef);
                        setRewardCallBackData(callBackData);
                        triggerRewardCallBack();
                    }
                })
                .execute();
    }

    /**
     * Unlike 1033, this request copies every action parameter and sends the SDK and ad types as
     * enum names instead of numeric codes. The ad unit id is also kept for the later preload
     * reorder.
     */
    private void commitAfterRewardOn5205(
            WeakReference<Activity> activityRef,
            AdvertiseInfo advertiseInfo,
            NdAction entity,
            WeakReference<WebView> viewRef,
            ActionHandler handler) {

        RequestBuilder request = new RequestBuilder();
        request.putAll(entity.getParamMap());
        request.put("AdSdkType", advertiseInfo.adSdkType.name());
        request.put("AdType", advertiseInfo.adType.name());
        request.put("adAppId", advertiseInfo.adAppId);
        final String adUnitId = advertiseInfo.adUnitId;
        request.put("adUnitId", adUnitId);

        final String jsonBody = request.build(5205);
        HttpHelper.companion.getClient()
                .newBuilder()
                .responseType(Response_3505.class)
                .setCache(true)
                .setJsonBody(jsonBody)
                .setRequestId(5205)
                .callback(new HttpCallback<BaseData<Response_3505>>() {
                    @Override
                    public void onError(int code, @Nullable Throwable error) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.network_anomaly));
                    }

                    @Override
                    public void onPulled(@Nullable BaseData<Response_3505> ndData) {
                        // A null reply parks nothing, which has the same effect as an error but
                        // shows no toast.
                        if (ndData == null) {
                            return;
                        }
                        final RewardCallBackData callBackData = new RewardCallBackData(
                                activityRef, entity, handler, ndData, adUnitId, viewRef);
                        setRewardCallBackData(callBackData);
                        triggerRewardCallBack();
                    }
                })
                .execute();
    }

    private static void setRewardCallBackData(
            RewardCallBackData callBackData) {
        rewardCallBackData = callBackData;
    }

    private static void setJustAdCloseClick(boolean justAdCloseClick) {
        hasJustAdCloseClick = justAdCloseClick;
    }

    /**
     * Called from both ends of the race: after a server reply is parked, and from onAdClose.
     */
    private static void triggerRewardCallBack() {
        callBackForReward();
    }

    /**
     * Runs only when the close has happened and a reply is parked. For example, if the reply
     * arrives first, the close flag is still false and this returns. When onAdClose sets the flag
     * and calls again, the handler runs. The parked data is cleared before posting so it is
     * handled only once. The close flag stays true until the next exposure.
     */
    private static void callBackForReward() {
        if (!hasJustAdCloseClick) {
            return;
        }
        final RewardCallBackData callBackData = rewardCallBackData;
        if (callBackData == null) {
            return;
        }
        rewardCallBackData = null;
        // Waits 1000 ms, and only if the activity is still alive. Any exception in handling is
        // logged and reported so it does not reach the main loop.
        ThreadHelper.postDelayedIfAlive(callBackData.activityRef.get(), new Runnable() {
            @Override
            public void run() {
                try {
                    handleCallBack(callBackData);
                } catch (Exception e) {
                    LogHelper.logException(e);
                    AnalyticsReporter.reportException(e);
                }
            }
        }, 1000L);

    }

    /**
     * Finds the ad position from the activity itself, or from the current fragment of
     * MainActivity. It returns 0 when neither implements AdCallback, including when the activity
     * is null.
     */
    private static int getShowPlaceFromActivity(Activity activity) {
        AdAppTracker.AdCallback adCallback = null;
        //noinspection ConstantConditions
        if (activity instanceof AdAppTracker.AdCallback) {
            adCallback = (AdAppTracker.AdCallback) activity;
        } else if (activity instanceof MainActivity) {
            Fragment mainFragment = ((MainActivity) activity).getCurrentFragment();
            //noinspection ConstantConditions
            if (mainFragment instanceof AdAppTracker.AdCallback) {
                adCallback = (AdAppTracker.AdCallback) mainFragment;
            }
        }
        return adCallback == null ? 0 : adCallback.getAdPosition();
    }

    /**
     * Does the success work only when the server reports success. The response Description is
     * shown as a message on success and on failure, as long as it is not empty.
     */
    private static void handleCallBack(RewardCallBackData rewardCallBackData) {
        if (rewardCallBackData == null) {
            return;
        }

        ActionHandler handler = rewardCallBackData.handler;

        BaseData<?> response = rewardCallBackData.response;
        String message = response.Description;
        Object object = response.get();

        boolean success = response.isSuccess();
        if (success) {
            final WeakReference<Activity> activityRef = rewardCallBackData.activityRef;

            NdAction entity = rewardCallBackData.entity;
            // Invokes the page's JavaScript callback and then schedules a preload of the next ad.
            handleOnAdRewardCommitted(
                    activityRef,
                    entity,
                    rewardCallBackData.playedAdvertiseId,
                    rewardCallBackData.viewRef,
                    handler
            );

            if (handler != null) {
                handler.sendEmptyMessage(9088);
            }

            // Only request 1033 replies carry the extra unlock pop-up data. It is shown or
            // refreshed only on a live FragmentActivity.
            if (object instanceof Response_1033) {
                String bookId = entity.getParam(PARAM_BOOK_ID);
                String chapterId = entity.getParam(PARAM_CHAPTER_ID);
                HalfScreenExtraAdPopVo extraAdPop = ((Response_1033) object).extraAdPop;
                Activity activity = activityRef.get();
                if (!DeviceUtils.isActivityDestroyed(activity)) {
                    if (activity instanceof FragmentActivity) {
                        WatchADUnlockReadDialog.Companion.showOrRefresh((FragmentActivity) activity, extraAdPop, bookId, chapterId);
                    }
                }
            }
            // After 500 ms, copies the adapter's last reward time into both reward-time fields and
            // refreshes the reward state from them.
            ThreadHelper.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    RewardTimeState.lastRewardTime = RewardTimeState.lastRewardCommitTime = ChangduRewardVideoAdvertiseAdapter.lastRewardTime;
                    AdAppHelper.refreshRewardState();
                }
            }, 500L);
        }
        if (!StringUtils.isEmpty(message)) {
            MessageHelper.showMessage(message);
        }

    }

    /**
     * The JavaScript call is wrapped in a Throwable catch so a failure there still lets
     * tryPrepareAdvertise run afterwards.
     */
    private static void handleOnAdRewardCommitted(
            WeakReference<Activity> activityRef,
            NdAction entity,
            String playedAdvertiseId,
            WeakReference<WebView> viewRef,
            ActionHandler handler) {

        try {
            if (viewRef != null) {
                String functionName = entity.getParam("jsfunctionname"/*解析到js的方法*/);
                // Only dotted identifier chains such as "app.onReward" are accepted. Any other
                // function name skips the JavaScript call.
                if (!TextUtils.isEmpty(functionName) && functionName.matches(JS_FUNCTION_NAME_PATTERN)) {
                    String strParam = entity.getParam("jsfunctionparams"/*回传js方法参数*/);
                    if (TextUtils.isEmpty(strParam)) strParam = "";
                    // A missing parameter becomes an empty string. It is escaped so it cannot
                    // leave the single-quoted argument in JS_FORMAT.
                    strParam = escapeJsString(strParam);

                    WebView view = viewRef.get();
                    if (view != null) {
                        String executeJs = FormatUtil.format(JS_FORMAT, functionName, strParam);
                        view.loadUrl(executeJs);
                    }

                    // The same script string is also handed straight to a WebViewHandler, through
                    // its handleMessage with MSG_JS_CALLBACK and the key "js_callback".
                    if (handler instanceof WebViewHandler) {
                        Bundle bundle = new Bundle();
                        bundle.putString("js_callback", FormatUtil.format(JS_FORMAT, functionName, strParam));

                        Message msg = Message.obtain(null, WebViewHandler.MSG_JS_CALLBACK);
                        msg.setData(bundle);
                        handler.handleMessage(msg);
                    }
                }
            }

        } catch (Throwable e) {
            LogHelper.logException(e);
            AnalyticsReporter.reportException(e);
        }

        tryPrepareAdvertise(activityRef, playedAdvertiseId, handler);
    }

    /**
     * Preloads rewarded ads for the current screen's position so the next play is ready. A
     * WebViewHandler caller, a dead activity, or position 0 means no preload.
     */
    private static void tryPrepareAdvertise(WeakReference<Activity> activityRef, String playedAdvertiseId, ActionHandler handler) {
        if (handler instanceof WebViewHandler) {
            return;
        }

        Activity activity = activityRef.get();
        if (DeviceUtils.isActivityDestroyed(activity)) {
            return;
        }
        final int positionId = getShowPlaceFromActivity(activity);
        if (positionId == 0) {
            return;
        }
        // After 1000 ms the activity must still be alive, and the top activity must still map to
        // the same position. That position is checked again when the load returns, so a late
        // result is not cached for another screen.
        ThreadHelper.postDelayedIfAlive(activity, new Runnable() {
            @Override
            public void run() {
                if (DeviceUtils.isActivityDestroyed(activityRef.get())) {
                    return;
                }
                if (isShowPlaceChange(positionId)) {
                    return;
                }
                AdAppTracker.loadPositionAdvertise(positionId, new AdAppTracker.PositionAdvertiseCallback() {
                    @Override
                    public void onPositionLoaded(AdAppTracker.PositionAdvertise advertises) {
                        if (isShowPlaceChange(positionId)) {
                            return;
                        }

                        // 调整顺序：刚播放的广告位移到最前
                        if (advertises != null) {
                            List<AdvertiseHelper2.AdItem> items = advertises.items;
                            // Reordering needs at least two items. For example, [A, B, C] with C
                            // just played becomes [C, A, B]. If the played id is not found, the
                            // order stays unchanged.
                            if (items != null && items.size() > 1) {
                                try {
                                    AdvertiseHelper2.AdItem justPlayedAdItem = null;
                                    for (AdvertiseHelper2.AdItem adItem : items) {
                                        if (Objects.equals(adItem.adUnitId, playedAdvertiseId)) {
                                            justPlayedAdItem = adItem;
                                            break;
                                        }
                                    }
                                    if (justPlayedAdItem != null) {
                                        items.remove(justPlayedAdItem);
                                        items.add(0, justPlayedAdItem);
                                    }
                                } catch (Exception e) {
                                    LogHelper.logException(e);
                                    AnalyticsReporter.reportException(e);
                                }
                            }
                        }

                        // The list is cached even when it is null or unchanged. The showing flag
                        // is cleared once the preload has finished.
                        AdAppTracker.cachePositionAdvertise(advertises);
                        AdAppTracker.setRewardShowing(false);
                    }

                    @Override
                    public void onPositionError(int errorCode, Response_40037 response_40037) {
                        PositionAdvertiseHelper.handlePositionError(this, errorCode, response_40037);
                    }
                }, false);
            }
        }, 1000);
    }

    /**
     * The argument is placed inside single quotes. It is safe to place there only because
     * escapeJsString leaves no quote character.
     */
    private static String JS_FORMAT = "javascript:%s('%s')";

    /**
     * Matches an identifier, or identifiers joined by dots, each made of letters, digits,
     * underscore or dollar and not starting with a digit. For example, "a.b_1" matches and "1a" or
     * "a()" does not.
     */
    private static final String JS_FUNCTION_NAME_PATTERN = "[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*";

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Compares the given position with the position of the activity now on top. A null top
     * activity gives 0, which counts as a change unless the given position is also 0.
     */
    private static boolean isShowPlaceChange(int showPlace) {
        final Activity topActivity = AppActivityTracker.getInstance().getTopActivity();
        return getShowPlaceFromActivity(topActivity) != showPlace;
    }

    /**
     * Debounce key passed to ClickUtils together with the 1500 ms window.
     */
    public static final int REPEAT_LIMIT_ID = 6562;

    /**
     * Returns 0 when a reward ad is already showing and -1 when the activity is invalid or is not
     * a FragmentActivity. Every other path returns 0, including no network and the limit-reached
     * toast.
     */
    private int requestAd(final WebView v, NdAction action, final ActionHandler handler) {
        if (RewardAdvertiseHelper.isIsRewardAdShow())
            return 0;

        Activity activity = getActivity();
        if (ActivityUtils.isActivityInvalid(activity)) {
            return -1;
        }

        if (!(activity instanceof FragmentActivity)) {
            return -1;
        }
        ndActionHandler = handler;

        final FragmentActivity fragmentActivity = (FragmentActivity) activity;
        ActionHandler actionHandler = handler;

        final String value = action.getParam("advertise");
        final String placementId = action.getParam("placementid");

        // The "advertise" parameter is a list of "sdkType|adType|adUnitId" entries separated by
        // ";". Entries with too few fields or non-numeric codes are dropped silently. For example,
        // "1|2|abc;bad" yields one item.
        String[] advertises = value.split(";");
        List<AdvertiseHelper2.AdItem> items = new ArrayList<>();
        ArrayList<String> adUnitIds = new ArrayList<>();
        for (String s : advertises) {
            String[] items2 = s.split("\\|");
            try {
                int sdkType = Integer.valueOf(items2[0].trim());
                int adType = Integer.valueOf(items2[1].trim());
                String adUnitId = items2[2].trim();
                AdvertiseHelper2.AdItem adItem = new AdvertiseHelper2.AdItem();
                adItem.sdkType = AdConverter.toSdkType(sdkType);
                adItem.adType = AdConverter.toAdType(adType);
                adItem.adUnitId = adUnitId;
                adUnitIds.add(adUnitId);
                items.add(adItem);
            } catch (Throwable ignore) {
            }
        }

        final List<AdvertiseHelper2.AdItem> wrappedItems = AdvertiseHelper2.wrapAdItems(items);
        String adpositionid = action.getParam("adpositionid");
        int intAdpositionid = 0;
        // The position id stays 0 when it is non-numeric or overflows int. An overflow is
        // reported, not thrown.
        if (BitmapUtil.isNumeric(adpositionid)) {
            try {
                intAdpositionid = Integer.parseInt(adpositionid);
            } catch (Throwable e) {
                ErrorReporter.report(e);
            }
        }
        // Clears any stale showing flag before a new ad starts.
        AdAppTracker.setRewardShowing(false);
        showPlace = getShowPlaceFromActivity(activity);

        final WeakReference<Activity> activityRef = new WeakReference<>(fragmentActivity);
        final WeakReference<WebView> viewRef = new WeakReference<>(v);

        // A listener on the handler takes precedence over one implemented by the activity. The
        // result may be null.
        RewardVediolAdvertiseListener l = null;
        if (actionHandler instanceof RewardVediolAdvertiseListener) {
            l = (RewardVediolAdvertiseListener) actionHandler;
        } else if (activity instanceof RewardVediolAdvertiseListener) {
            l = (RewardVediolAdvertiseListener) activity;
        }
        final RewardVediolAdvertiseListener lateL = l;

        final int finalIntAdpositionid = intAdpositionid;
        final String afterViewObtainType = action.getParam("afterViewObtainType");
        AdAnalytics.reportAdPositionClick(fragmentActivity, finalIntAdpositionid, action);
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(placementId)) {
            params.putString("ad_placement", placementId);
        }
        final String contentUrl = action.getParam(KEY_CONTENT_URL);
        params.putString("AD_POSITION_ID", String.valueOf(finalIntAdpositionid));
        // Without a network nothing at all happens. When the ad limit is reached, only a toast is
        // shown.
        if(ActivityUtils.isNetworkAvailable()) {
            if (!AdvertiseFactory.isAdLimitReached()) {
                // The wait indicator gets a 15000 ms fallback hide. It is normally hidden earlier
                // by onAdLoaded or onAdError.
                notifyShowWait();
                delayHideWait(15000);
                final RewardVediolAdvertiseListener adapter = new ChangduRewardVideoAdvertiseAdapter(fragmentActivity, finalIntAdpositionid, action, lateL) {
                    @Override
                    public void onAdClose(AdvertiseInfo advertiseInfo) {
                        super.onAdClose(advertiseInfo);
                        if (handler != null) {
                            handler.sendEmptyMessage(9087);
                        }
                        RequestAdvertiseNdAction.setJustAdCloseClick(true);
                        if (DeviceUtils.isActivityDestroyed(activityRef.get())) {
                            AdAppTracker.setRewardShowing(false);
                        } else {
                            ThreadHelper.postDelayedOnMain(AdAppTracker.dismissRunnable, 3000);
                        }
                        RequestAdvertiseNdAction.triggerRewardCallBack();
                    }

                    @Override
                    public void onAdReward(AdvertiseInfo advertiseInfo) {
                        super.onAdReward(advertiseInfo);
                        if ("4".equalsIgnoreCase(afterViewObtainType) || "3".equalsIgnoreCase(afterViewObtainType)) {
                            commitAfterReward(activityRef, advertiseInfo, action, viewRef, actionHandler);
                        }
                    }

                    @Override
                    public void onAdExposure(AdvertiseInfo advertiseInfo) {
                        super.onAdExposure(advertiseInfo);
                        RequestAdvertiseNdAction.setJustAdCloseClick(false);
                        AdAppTracker.setRewardShowing(true);
                    }

                    @Override
                    public void onAdError(AdvertiseError error) {
                        RequestAdvertiseNdAction.this.hideLoading();
                        super.onAdError(error);
                        if (error instanceof RetryableAdError) {
                            if (DeviceUtils.isActivityDestroyed(activityRef.get())) {
                                AdAppTracker.setRewardShowing(false);
                            } else {
                                ThreadHelper.postDelayedOnMain(AdAppTracker.dismissRunnable, 3000);
                            }
                            RequestAdvertiseNdAction.invokeTryPrepareAdvertise(activityRef, error.adUnitId, actionHandler);
                        }
                    }

                    @Override
                    public void onAdLoaded(AdvertiseInfo advertiseInfo) {
                        RequestAdvertiseNdAction.this.hideLoading();
                        super.onAdLoaded(advertiseInfo);
                    }

                };

                // A non-integer hash code is logged and left out of the params.
                String actHashCode = action.getParam(RewardAdState.ACT_HASH_CODE_KEY);
                if (!TextUtils.isEmpty(actHashCode)) {
                    try {
                        params.putInt(RewardAdState.ACT_HASH_CODE_KEY, Integer.valueOf(actHashCode));
                    } catch (Throwable e) {
                        LogUtils.logError(e);
                    }
                }

                params.putString("AD_CONTENT_URL", contentUrl);

                // In test mode the reward flow is simulated with the first ad item
                if (AppConfig.getInstance().isAdEnabled() && !wrappedItems.isEmpty()) {
                    ThreadHelper.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RequestAdvertiseNdAction.this.hideLoading();

                            AdvertiseHelper2.AdItem adItem = wrappedItems.get(0);
                            String adAppId;
                            switch (adItem.sdkType) {
                                case FACEBOOK:
                                    adAppId = MetaDataUtil.getMetaData(ThreadHelper.appContext, "com.facebook.sdk.ApplicationId");
                                    break;
                                case ADMOB:
                                    adAppId = MetaDataUtil.getMetaData(ThreadHelper.appContext, "com.google.android.gms.ads.APPLICATION_ID");
                                    break;
                                case TRAD_PLUS:
                                    adAppId = MetaDataUtil.getMetaData(ThreadHelper.appContext, "TRADPLUS_AD_APP_ID");
                                    break;
                                case SDK_101:
                                    adAppId = MetaDataUtil.getMetaData(ThreadHelper.appContext, "XH_APP_ID");
                                    break;
                                default:
                                    adAppId = "";
                            }
                            AdvertiseInfo advertiseInfo = new AdvertiseInfo(adItem.sdkType, AdType.REWARDED_VIDEO, adAppId, adItem.adUnitId);
                            advertiseInfo.source = AD_SOURCE_TEST;
                            adapter.onAdReward(advertiseInfo);
                            ThreadHelper.postDelayedOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.onAdClose(advertiseInfo);
                                }
                            }, 1000);
                        }
                    }, 3000);
                    return 0;
                }
                // Shows the real rewarded ad from the wrapped item list, with the placement,
                // position, hash code and content URL carried in params.
                AdvertiseHelper2.showRewardAd(fragmentActivity, wrappedItems, params, adapter);
            } else {
                ToastUtil.showToast(ResourceUtil.getString(R.string.watch_freezing_toast));
            }
        }
        return 0;
    }

    /**
     * Static entry point used by the anonymous adapter, which calls it explicitly through the
     * class name.
     */
    private static void invokeTryPrepareAdvertise(WeakReference<Activity> activityRef, String playedAdvertiseId, ActionHandler handler) {
        tryPrepareAdvertise(activityRef, playedAdvertiseId, handler);
    }

    public RequestAdvertiseNdAction() {
    }

    @Override
    public String getActionType() {
        // Action type string matched when web actions are parsed.
        return "requestadvertise";
    }

    /**
     * Besides the base behavior, sends MSG_HIDE_WAIT with an empty bundle to a WebViewHandler so
     * the page's own indicator closes too.
     */
    @Override
    public void hideLoading() {
        super.hideLoading();
        if (ndActionHandler instanceof WebViewHandler) {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain(null, WebViewHandler.MSG_HIDE_WAIT);
            msg.setData(bundle);
            ndActionHandler.handleMessage(msg);
        }
    }

    @Override
    public void notifyShowWait() {
        super.notifyShowWait();
        if (ndActionHandler instanceof WebViewHandler) {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain(null, WebViewHandler.MSG_SHOW_WAIT);
            msg.setData(bundle);
            ndActionHandler.handleMessage(msg);
        }
    }

    /**
     * Uses the same MSG_HIDE_WAIT id as hideLoading. The handler can tell the delayed form only by
     * the "delay" value in milliseconds in the bundle.
     */
    @Override
    public void delayHideWait(long time) {
        super.delayHideWait(time);
        if (ndActionHandler instanceof WebViewHandler) {
            Bundle bundle = new Bundle();
            bundle.putLong("delay", time);
            Message msg = Message.obtain(null, WebViewHandler.MSG_HIDE_WAIT);
            msg.setData(bundle);
            ndActionHandler.handleMessage(msg);
        }
    }
}
