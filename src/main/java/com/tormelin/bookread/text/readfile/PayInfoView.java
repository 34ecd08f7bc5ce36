/*
 * Shows the paywall on a reader page for a chapter that must be bought, and turns the user's
 * choices there into reader refreshes, purchases or actions. setPayInfo takes either an
 * Action_20018_Response or a BuyResponse. It fills the unlock buttons, balances, message and
 * auto-buy checkbox, and hands pieces of the response to the whole-book, VIP, coin-pack, recharge
 * and ad sub-panels. Button clicks become TextReadReceiver.sendRefresh codes, nd actions run by
 * the hosting BaseActivity, or auto-buy switches in ChapterDownloader. onFinishInflate must run
 * before setPayInfo, refreshColors or refreshStyle, because it finds the views and builds the
 * panels. The static checkbox fields carry the auto-buy choice across every instance of this view.
 */
package com.tormelin.bookread.text.readfile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayConfigs;
import com.fenberen.pay.base.PayManager;
import com.tormelin.ActivityResolver;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.RewardVediolAdvertiseListener;
import com.tormelin.advertise.app.RewardAdHelper;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.analytics.ElementAnalytics;
import com.tormelin.analytics.TrackingCallback;
import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.Action_20018_Response;
import com.tormelin.beandata.response.AdmobAdDto20018;
import com.tormelin.beandata.response.ChapterExclusivelyGiftResponse;
import com.tormelin.beandata.response.ChargeBonus;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.MulityWMLInfo;
import com.tormelin.beandata.response.Response_20002_AmountNotEnough;
import com.tormelin.beandata.response.Response_20002_NewShopScreen;
import com.tormelin.beandata.response.SpeedDescriptionInfo;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.beandata.response.WholeBookBuy;
import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.bookread.text.TextReadReceiver;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.ViewHelper;
import com.tormelin.common.ViewStubHolder;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.net.JsonResolver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import request.RequestBuilder;
import bridge.InterfaceArgs;

public class PayInfoView extends LinearLayout implements PageViewFactory.PageViewSpec, PayInfoCallback.Listener,
        View.OnClickListener, TrackingCallback {
    /**
     * Template for an nd action URL; the first %s takes the book id and the second the chapter id.
     */
    public static String ND_ACTION_BATCH_FORMAT = "ndaction:dobatch(bookid=%s&chapterid=%s)";

    /**
     * Key of an Integer tag that setPayInfo reads from this view and unboxes. The caller must set
     * that tag before binding, because a missing tag fails on unboxing.
     */
    public static int PAY_TAG_KEY = 152492640;
    /**
     * Compared in setPayInfo with lastTagSign; when the two differ, the remembered checkbox choice
     * is reset to checked.
     */
    public static int currentTagSign;
    /**
     * Static, like lastTagValue, so the sign and tag value seen by the last bind are shared by
     * every PayInfoView, not kept per page.
     */
    private static int lastTagSign;
    private static int lastTagValue;

    /**
     * Last auto-buy checkbox state, shared by all instances. onClick writes it, and setPayInfo
     * applies it or forces it back to true when the tag value or sign changes.
     */
    private static boolean checkHintChecked = true;

    /**
     * Value stored on unlockView under style_click_wrap_data when the speed description is null or
     * empty; it marks the unlock button as a plain unlock.
     */
    private static final String UNLOCK_TAG = "unlock";
    private static final String LOG_TAG = "payInfoView";

    /**
     * Tag value used instead of UNLOCK_TAG when a speed description is present; a click with it
     * sends refresh code 1 and skips the auto-buy step.
     */
    public static final String UNLOCK_VIP_SPEED = "UNLOCK_VIP_SPEED";

    public int grayColor = Color.parseColor("#8f8f8f");
    public int darkColor = Color.parseColor("#333333");
    private int displayMode = 1;
    private RewardHandle rewardHandle;
    private TextView unlockView;
    private TextView couponUnlockView;
    TextView checkHintView;
    View checkPanelView;
    ImageView checkImage;
    private AdsHelper adsHelper;
    TextView coinsText;
    TextView giftsText;
    View giftIconView;
    View giftDividerView;
    TextView unlockHintView;
    TextView msgUnlockView;
    TextView balanceView;
    ImageView refreshView;
    FullBuyPanel fullBuyPanel;
    VipPanel vipPanel;
    private RechargePanel rechargePanel;
    private WatchAdsPanel watchAdsPanel;
    private WatchAdsUnEnablePanel watchAdsUnEnablePanel;
    private ChapterPayNewShopView coinPackPanel;
    /**
     * The four ViewStub panels that receive onTracked; null until onFinishInflate, which onTracked
     * checks.
     */
    private ViewStubHolder[] panels;
    /**
     * Last bound response. The refresh button checks whether it is a BuyResponse.
     */
    private Object response;
    /**
     * Set to true by the unlock button and never set back to false in this class. Together with a
     * BuyResponse, it turns the refresh button's code from 2 into 4.
     */
    private boolean payClicked = false;
    private PayInfoParagraph paragraph;

    /**
     * Only stores the paragraph. setParagraph also passes it on to the whole-book, VIP and
     * coin-pack panels.
     */
    public void setPayInfoParagraph(PayInfoParagraph paragraph) {
        this.paragraph = paragraph;
    }
    public BookChapterInfo chapterInfo;

    /**
     * Asks the reader to refresh with code 2; queued by scheduleHideTask when the coin-pack
     * countdown ends.
     */
    private final ActivityTimerTask hideTask = new ActivityTimerTask() {

        @Override
        public void run() {
            TextReadReceiver.sendRefresh(2);
        }
    };

    public PayInfoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Reads the field into a local once, so the null check and the call use the same paragraph.
     */
    private void setParagraphInterrupt(boolean interrupt) {
        PayInfoParagraph par = paragraph;
        if (par != null)
            par.setGroupInterrupt(interrupt);
    }

    /**
     * Asks CommonInterfaceManager (ids 1 and 10002) to replace request.data, which goes in as the
     * request code 3500. Only when it comes back as a String is that string used as a URL, sent
     * with the same request code and its result ignored. Any other return sends nothing.
     */
    private void reportBuyRequest() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("S0", chapterInfo.bookId);
        params.put("S1", "30020002");
        params.put("action", "buy");

        InterfaceArgs request = new InterfaceArgs();
        request.params = params;
        Integer requestCode = 3500;
        request.data = requestCode;

        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, request);

        Object ret = request.data;

        if (ret instanceof String) {
            String jsonUrl = (String) ret;

            HttpHelper.Companion.getClient().newRequest().setResultClass(Void.class)
                    .setResolver(JsonResolver.class).setUrl(jsonUrl).setRequestCode(requestCode)
                    .setIgnoreResult(Boolean.TRUE).execute();
        }
    }

    /**
     * Registers an observer on GoogleRechargeObservable before every payment path. When it fires
     * while the whole-book panel shows, it hands the paragraph a confirmed action 1 and stops
     * there. Otherwise it may turn off auto-buy and then sends refresh code 17.
     */
    private void setupGoogleObserver() {
        GoogleRechargeObservable.getInstance().setTempObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (fullBuyPanel != null && fullBuyPanel.isShowing()) {
                    ChapterData chapterData = new ChapterData();
                    chapterData.action = 1;
                    chapterData.confirmed = true;

                    paragraph.handleAction(chapterData);

                    return;
                }

                // Auto-buy is turned off only when the unlock button is not in plain-unlock mode
                // and the box is unticked; a plain unlock leaves the auto-buy setting untouched.
                if (unlockView != null && !UNLOCK_TAG.equals(unlockView.getTag(R.id.style_click_wrap_data))) {
                    if (checkImage != null && !checkImage.isSelected() && chapterInfo != null) {
                        ChapterDownloader.disableAutoBuy(chapterInfo.bookId);
                    }
                }

                TextReadReceiver.sendRefresh(17);
            }
        });
    }

    /**
     * The VIP panel gets the info even when it is null. The unlock button then falls back to
     * UNLOCK_TAG, so a null info or empty description means a plain unlock.
     */
    private void applySpeedDescription(SpeedDescriptionInfo info) {
        vipPanel.bind(info);

        boolean emptyDesc = info == null || StringUtil.isEmpty(info.description);

        if (unlockView != null) {
            unlockView.setTag(R.id.style_click_wrap_data, emptyDesc ? UNLOCK_TAG : UNLOCK_VIP_SPEED);
        }
    }

    private void applyAdmob(AdmobAdDto20018 admob) {
        watchAdsPanel.bind(admob);
        watchAdsUnEnablePanel.bind(admob);
    }

    /**
     * Returns null when the view is not hosted by a BaseActivity; callers check before using it.
     */
    private BaseActivity getBaseAct() {
        Activity act = ActivityResolver.getActivity(this);

        if (act instanceof BaseActivity)
            return (BaseActivity) act;

        return null;
    }

    /**
     * Runs the action only through a BaseActivity. Other activities are skipped without notice,
     * and any exception is logged, not rethrown.
     */
    private void runNdAction(String action) {
        Activity act = ActivityResolver.getActivity(this);

        if (act != null) {
            try {
                if (act instanceof BaseActivity) {
                    BaseActivity m = (BaseActivity) act;
                    m.executeNdAction(action, null);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Queues hideTask twice, once at the front of the view's queue and once 1500 ms later, so
     * refresh code 2 is asked for twice.
     */
    private void scheduleHideTask() {
        ThreadHelper.postAtFrontOnView(this, hideTask);
        ThreadHelper.postDelayedOnView(this, hideTask, 1500L);
    }

    /**
     * setWillNotDraw(false) keeps drawing on for this layout. In the layout editor, device setup
     * and the reward handler are skipped.
     */
    private void init(Context context) {
        setWillNotDraw(false);
        if (isInEditMode())
            return;

        DeviceUtils.init(context);

        rewardHandle = new RewardHandle();
    }

    /**
     * Returns src unchanged when orgCoins is empty or no price matches. Otherwise it rebuilds the
     * text as: the matched price without its first and last character in bold red, a space,
     * orgCoins struck through, a space, then src from the end of the match on. Example: a match at
     * s=6, e=10 keeps src characters 7 to 8 as the price and appends src from index 10. Characters
     * 0 to 5 before the match are dropped.
     */
    public static CharSequence formatCoinsText(CharSequence src, String orgCoins) {
        int s = -1, e = -1;
        boolean hasCoins = false;

        if (!StringUtil.isEmpty(orgCoins)) {
            Matcher matcher = PriceSpanUtils.matchPrice(src);
            if (matcher.find()) {
                s = matcher.start();
                e = matcher.end();
                hasCoins = true;
            }
        }

        if (!hasCoins)
            return src;

        boolean nightMode = ReadSettings.getInstance().isNightMode();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        CharSequence coins = src.subSequence(s + 1, e - 1);
        SpannableString value1 = new SpannableString(coins);
        value1.setSpan(new StyleSpan(Typeface.BOLD), 0, coins.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Night and day use different reds for the discounted price; in day mode the
        // struck-through old price keeps the view's own color.
        String color1 = nightMode ? "#ff2122" : "#d22a2a";
        value1.setSpan(new ForegroundColorSpan(Color.parseColor(color1)), 0, coins.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(value1).append(" ");

        SpannableString value2 = new SpannableString(orgCoins);
        value2.setSpan(new StrikethroughSpan(), 0, orgCoins.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (nightMode) {
            value2.setSpan(new ForegroundColorSpan(Color.parseColor("#99333333")), 0, orgCoins.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append(value2).append(" ");

        ssb.append(src.toString().substring(e));

        return ssb;
    }

    public void interruptParagraph() {
        setParagraphInterrupt(true);
    }

    /**
     * Derives a 60% translucent copy of the reading text color, alpha 153 of 255. Example: a text
     * color of 0xFF333333 gives 0x99333333 for the hint and balance lines. The main texts keep the
     * full color.
     */
    public void refreshColors() {
        Context context = this.getContext();
        boolean nightMode = ReadSettings.getInstance().isNightMode();

        int color = ReadSettings.getInstance().getTextColor();
        int green = Color.green(color);
        int red = Color.red(color);
        int blue = Color.blue(color);
        int halfTextColor = Color.argb(153, red, green, blue);

        // 主背景色
        ViewHelper.setBackgroundMode(this, nightMode ? 0 : 1);

        unlockHintView.setTextColor(halfTextColor);
        msgUnlockView.setTextColor(color);
        balanceView.setTextColor(halfTextColor);
        coinsText.setTextColor(color);
        giftsText.setTextColor(color);
    }

    /**
     * Reports whether the coin-pack panel has data bound, not whether its view is on screen.
     */
    public boolean isCoinPackVisible() {
        return (coinPackPanel.hasData());
    }

    @Override
    public void onRefresh() {
        TextReadReceiver.sendRefresh(2);
    }

    /**
     * Copies the field into a local first and forwards to each panel that implements
     * TrackingCallback.
     */
    @Override
    public void onTracked() {
        ViewStubHolder[] panels = this.panels;

        if (panels == null)
            return;

        for (int i = 0, size = panels.length; i < size; i++) {
            ViewStubHolder panel = panels[i];
            if (panel instanceof TrackingCallback) {
                ((TrackingCallback) panel).onTracked();
            }
        }
    }

    /**
     * Unlike setPayInfoParagraph, this also passes the paragraph to the three panels that act on
     * it. The recharge and ad panels are not given it.
     */
    public void setParagraph(PayInfoParagraph paragraph) {
        this.paragraph = paragraph;

        if (fullBuyPanel != null)
            fullBuyPanel.setParagraph(paragraph);

        if (vipPanel != null)
            vipPanel.setParagraph(paragraph);

        if (coinPackPanel != null)
            coinPackPanel.setParagraph(paragraph);
    }

    /**
     * Only the checkbox row is handled. The toggle is stored in the static field so later binds
     * reuse it, and the paragraph is told and saves its state.
     */
    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.panel_check_hint) {
            checkImage.setSelected(!checkImage.isSelected());

            checkHintChecked = checkImage.isSelected();

            if (paragraph != null) {
                paragraph.setAutoBuyChecked(checkImage.isSelected());
                paragraph.saveState(); // 状态变更保存
            }
        }
    }

    /**
     * Views are looked up first, because the panels' listeners and refreshColors at the end use
     * them. Each panel wraps a ViewStub, and panels is filled last.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode())
            return;

        unlockView = (TextView) findViewById(R.id.unlock);
        couponUnlockView = (TextView) findViewById(R.id.coupon_unlock);
        checkHintView = (TextView) findViewById(R.id.check_hint);
        checkPanelView = findViewById(R.id.panel_check_hint);
        checkImage = (ImageView) findViewById(R.id.img_check_hint);
        coinsText = (TextView) findViewById(R.id.coins);
        giftsText = (TextView) findViewById(R.id.gifts);
        giftIconView = findViewById(R.id.gift_icon);
        giftDividerView = findViewById(R.id.gift_divider);
        unlockHintView = (TextView) findViewById(R.id.unlock_hint);
        msgUnlockView = (TextView) findViewById(R.id.msg_unlock);
        balanceView = (TextView) findViewById(R.id.banlance);
        refreshView = (ImageView) findViewById(R.id.refresh);

        adsHelper = new AdsHelper(this, this);

        rechargePanel = new RechargePanel((ViewStub) findViewById(R.id.panel_pay_stub),
                new RechargePanel.PanelListener() {
                    @Override
                    public void onStateChanged() {
                        interruptParagraph();
                    }

                    // An http action is given payid and paytype from the channel for pay code type
                    // 15 and wrapped as a toweb nd action. Without such a channel, the bare URL is
                    // run as the action. Non-http actions run unchanged.
                    @Override
                    public void onRecharge(String action) {
                        AnalyticsManager.getAnalyticsApi().logEvent("ClickNewRechargeItem");
                        setupGoogleObserver();

                        if (action.startsWith("http")) {
                            PayManager manager = PayManager.getInstance();
                            PayConfigs.Channel channel = manager.getPayChannelItemByPayCodeType(15,
                                    -1);

                            if (channel != null) {
                                RequestBuilder w = new RequestBuilder();

                                w.setUrl(action);

                                w.addParam("payid", channel.PayId);
                                w.addParam("paytype", channel.PayType);

                                action = w.build();

                                action = new NdActionParser.Builder("toweb").setUrl(action).build();
                            }
                        }

                        runNdAction(action);
                    }

                    @Override
                    public String getRechargeUrl() {
                        return RechargePayHelper.buildRechargeActionForBook(chapterInfo);
                    }
                });

        // Shared by both ad panels; each state change lifts the paragraph's interrupt.
        WatchMultiAdPartAbsHolder.OnCountdownListener countdownListener = new WatchMultiAdPartAbsHolder.OnCountdownListener() {

            @Override
            public void onStateChanged() {
                setParagraphInterrupt(false);
            }
        };

        watchAdsPanel = new WatchAdsPanel((ViewStub) findViewById(R.id.panel_watch_ads_stub),
                countdownListener);
        watchAdsUnEnablePanel = new WatchAdsUnEnablePanel(
                (ViewStub) findViewById(R.id.panel_watch_ads_un_enable_stub), countdownListener);

        coinPackPanel = new ChapterPayNewShopView((ViewStub) findViewById(R.id.panel_coin_pack_stub),
                new AbsRechargeBanner.RechargeListener() {

                    @Override
                    public void onCardClick(View view, CardInfo cardInfo, ThirdPayInfo pay, String paySource) {
                        setupGoogleObserver();
                        AbsRechargeBanner.RechargeListener.super.onCardClick(view, cardInfo, pay, paySource);
                    }

                    @Override
                    public void onStateChanged() {
                        PayInfoView.this.interruptParagraph();
                    }

                    @Override
                    public void onBonusClick(View view, ChargeBonus chargeBonus, ThirdPayInfo pay, String rechargeSensorsData) {
                        AnalyticsManager.getAnalyticsApi().logEvent("ClickNewRechargeItem");
                        if (pay == null) {
                            int eCode = chargeBonus.code;
                        }
                        setupGoogleObserver();
                        RechargePayHelper.payWithBonus(ActivityResolver.getActivity(view), chargeBonus, pay, rechargeSensorsData,
                                AnalyticsSource.READ_PAY);
                    }

                    @Override
                    public void onChargeItemClick(View view, ChargeItem_3707 chargeItem3707, ThirdPayInfo pay, String rechargeSensorsData) {
                        AnalyticsManager.getAnalyticsApi().logEvent("ClickNewRechargeItem");
                        if (pay == null) {
                            int eCode = chargeItem3707.code;
                        }
                        setupGoogleObserver();
                        RechargePayHelper.payWithChargeItem(ActivityResolver.getActivity(view), chargeItem3707, pay,
                                rechargeSensorsData, AnalyticsSource.READ_PAY);
                    }

                    @Override
                    public void onExposure(View contentView, String rechargeSensorsData, int leftTime, String elementId) {
                        ElementAnalytics.trackRechargeExposureChecked(
                                contentView, paragraph == null ? null : paragraph.getTrackInfo(), leftTime, rechargeSensorsData, elementId, true);
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onMoreClick(View view) {
                        setupGoogleObserver();
                        runNdAction(RechargePayHelper.buildRechargeActionForBook(chapterInfo));
                    }

                    @Override
                    public void onSvipClick(View view, StoreSvipDto storeSvipDto, ThirdPayInfo pay, String rechargeSensorsData) {
                        AnalyticsManager.getAnalyticsApi().logEvent("ClickNewRechargeItem");
                        setupGoogleObserver();
                        RechargePayHelper.payWithSvip(ActivityResolver.getActivity(view), storeSvipDto, pay, rechargeSensorsData, AnalyticsSource.READ_PAY);
                    }

                    @Override
                    public void onPositionsExposed(ArrayList<String> arrayList) {

                    }

                    @Override
                    public void onPositionsClicked(ArrayList<String> arrayList) {

                    }

                    @Override
                    public void onPositionsSelected(ArrayList<String> arrayList) {

                    }
                });

        // The countdown callback holds the view only weakly, so it does not keep a detached view
        // reachable; each call checks that the view still exists.
        WeakReference<PayInfoView> viewRef = new WeakReference<>(this);

        coinPackPanel.setCountdownCallback(new CountdownView.CountdownCallback<CustomCountDowView>() {
            @Override
            public void onTick(CustomCountDowView customCountDowView, long time) {
                PayInfoView view = viewRef.get();

                if (view == null)
                    return;

                if (ActivityUtils.isActivityDestroyed(customCountDowView)) {
                    return;
                }

                view.setParagraphInterrupt(false);
            }

            @Override
            public void onFinish(CustomCountDowView customCountDowView) {
                // The preview cache time is updated even when the view is already gone. The rest
                // runs only for a live view: the countdown is hidden and the reader refreshes now
                // and 1500 ms later.
                PreviewChapterCache.updateCacheTime();

                PayInfoView view = viewRef.get();

                if (view == null)
                    return;

                if (ActivityUtils.isActivityDestroyed(customCountDowView)) {
                    return;
                }

                customCountDowView.setVisibility(GONE);

                view.scheduleHideTask();
            }
        });

        // Ignores repeat clicks within 1000 ms for the same view hash. The style_click_wrap_data
        // tag picks the action. UNLOCK_TAG may turn on auto-buy and then sends refresh code 1.
        // UNLOCK_VIP_SPEED (any letter case) sends code 1. Any other tag runs as an nd action.
        // With no tag, nothing happens beyond payClicked and the observer.
        OnClickListener unlockViewClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BitmapUtil.isClickAllowed(view.hashCode(), 1000)) {
                    return;
                }

                payClicked = true;

                setupGoogleObserver();

                Object paySign = view.getTag(R.id.style_click_wrap_data);

                if (paySign != null) {
                    String action = paySign.toString();
                    if (UNLOCK_TAG.equals(action)) {
                        if (checkImage.isSelected()) {
                            // checkbox 选中的情况下，直接触发自动买下一章
                            if (chapterInfo != null) {
                                ChapterDownloader.enableAutoBuy(chapterInfo.bookId);
                            }
                        }

                        TextReadReceiver.sendRefresh(1);
                    } else if (UNLOCK_VIP_SPEED.equalsIgnoreCase(action)) {
                        TextReadReceiver.sendRefresh(1);
                    } else {
                        runNdAction(action);
                    }
                }
            }
        };

        unlockView.setOnClickListener(unlockViewClick);

        // Unlike the unlock button, this one has no repeat-click guard and always sends refresh
        // code 4 after the optional auto-buy.
        couponUnlockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkImage.isSelected()) {
                    // checkbox 选中的情况下，直接触发自动买下一章
                    if (chapterInfo != null) {
                        ChapterDownloader.enableAutoBuy(chapterInfo.bookId);
                    }
                }

                TextReadReceiver.sendRefresh(4);
            }
        });

        checkPanelView.setOnClickListener(this);

        vipPanel = new VipPanel((ViewStub) findViewById(R.id.panel_vip));
        fullBuyPanel = new FullBuyPanel((ViewStub) findViewById(R.id.full_buy));

        // Repeat clicks are filtered by view id within 1200 ms.
        OnClickListener refreshClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!BitmapUtil.isClickAllowed(v.getId(), 1200)) {
                    return;
                }

                TextReadReceiver.sendRefresh(
                        (response instanceof BuyResponse) && payClicked ? 4 : 2);
            }
        };

        refreshView.setOnClickListener(refreshClick);

        // The VIP and whole-book panels are not in this array, so onTracked never reaches them.
        panels = new BaseChapterPanel[]{coinPackPanel, rechargePanel, watchAdsPanel, watchAdsUnEnablePanel};

        refreshColors();
    }

    /**
     * Each panel is null-checked because this can run before onFinishInflate has built them.
     */
    public void onPanelDetach(ViewGroup parent) {
        if (coinPackPanel != null)
            coinPackPanel.releaseCountdown();

        if (rechargePanel != null)
            rechargePanel.releaseViews();

        if (watchAdsPanel != null)
            watchAdsPanel.releaseAds();

        if (watchAdsUnEnablePanel != null)
            watchAdsUnEnablePanel.updateData(null);
    }

    /**
     * Precondition: response is an Action_20018_Response or a BuyResponse. Any other type is cast
     * to BuyResponse and fails. Both branches gather the same fields into locals, and the shared
     * code after them applies them to the views and panels.
     */
    public void setPayInfo(Object response, BookChapterInfo chapterInfo) {
        this.response = response;
        this.chapterInfo = chapterInfo;
        // Cleared on every bind, so DISPENSE_TAG stays only while the current response asks for
        // it.
        this.msgUnlockView.setTag(R.id.style_click_wrap_data, null);

        int status = Integer.MAX_VALUE;
        String unlockBtnText = "";
        boolean enableBuy = false;
        Response_20002_AmountNotEnough unableBuy = null;
        ArrayList<MulityWMLInfo> wmlInfos = null;
        boolean isVIP = false;

        int money = 0;
        int giftMoney = 0;
        String msg = "";
        String originalCoins = "0";
        String separator = "";
        AdmobAdDto20018 admob = null;
        ChapterExclusivelyGiftResponse exclusivelyGift = null;

        WholeBookBuy wholeBookBuy = null;

        if (response instanceof Action_20018_Response) {
            Action_20018_Response adsResponse = (Action_20018_Response) response;
            status = adsResponse.status;

            // Enough coins gives the unlock button its text. Otherwise the empty text hides the
            // button, and the not-enough block drives the coin-pack and recharge panels.
            if (adsResponse.isMoneyEnough) {
                unlockBtnText = ResourceUtil.getString(R.string.unlock_now);
                unableBuy = null;
            } else {
                unlockBtnText = "";
                unableBuy = adsResponse.forAmountNotEnough;
            }

            wmlInfos = adsResponse.pandaMulityWMLInfoList;
            isVIP = !StringUtil.isEmpty(adsResponse.speedDescription);
            applySpeedDescription(adsResponse.speedDescriptionNew);
            money = adsResponse.money;
            giftMoney = adsResponse.giftMoney;
            msg = adsResponse.message;
            originalCoins = adsResponse.originalCoins;

            if (adsResponse.forAmountNotEnough != null) {
                separator = adsResponse.forAmountNotEnough.separator;
            }

            exclusivelyGift = adsResponse.chapterExclusivelyGiftResponse;
            admob = adsResponse.admobAdNew;
            wholeBookBuy = adsResponse.wholeBookBuyInfo;
        } else {
            BuyResponse buyResponse = (BuyResponse) response;
            admob = buyResponse.admobAdNew;

            // Only resultState 10015 shows the continue-reading button and marks msgUnlockView
            // with DISPENSE_TAG. Every other state takes the not-enough path.
            if (buyResponse.resultState == 10015) {
                unlockBtnText = ResourceUtil.getString(R.string.continue_read);
                unableBuy = null;
                this.msgUnlockView.setTag(R.id.style_click_wrap_data, DISPENSE_TAG);

            } else {
                unlockBtnText = "";
                unableBuy = buyResponse.forAmountNotEnough;

            }

            status = buyResponse.status;
            isVIP = !StringUtil.isEmpty(buyResponse.speedDescription);
            msg = buyResponse.message;
            originalCoins = buyResponse.originalCoins;

            if (buyResponse.forAmountNotEnough != null) {
                separator = buyResponse.forAmountNotEnough.separator;
            }

            applySpeedDescription(buyResponse.speedDescriptionNew);
            money = buyResponse.money;
            giftMoney = buyResponse.giftMoney;

            exclusivelyGift = buyResponse.chapterExclusivelyGiftResponse;

            wholeBookBuy = buyResponse.wholeBookBuyInfo;
        }

        fullBuyPanel.bind(wholeBookBuy);

        // 第一个button显示正常的
        {
            // enableBuy simply mirrors whether the unlock button is shown; it goes to the ads
            // helper at the end.
            boolean hide = StringUtil.isEmpty(unlockBtnText);
            enableBuy = !hide;
            unlockView.setVisibility(hide ? GONE : VISIBLE);
            if (!hide) {
                unlockView.setText(unlockBtnText);
            }
        }

        applyAdmob(admob);

        // 第二个显示赠送礼券领取后再解锁
        {
            // The coupon button shows only when the gift exists and its useExclusivelyGift flag is
            // set.
            boolean hideExclusiveGift = exclusivelyGift == null || !exclusivelyGift.useExclusivelyGift;

            couponUnlockView.setVisibility(hideExclusiveGift ? GONE : VISIBLE);
            if (!hideExclusiveGift) {
                couponUnlockView.setText(exclusivelyGift.exclusivelyGiftStr);
            }
        }

        // 第三个显示账户金额

        coinsText.setText(String.valueOf(money));
        // Coins and gift coins are shown as plain integers; 0 is shown when the response carries
        // none.
        giftsText.setText(String.valueOf(giftMoney));

        {
            boolean hide = StringUtil.isEmpty(msg);
            msgUnlockView.setVisibility(hide ? GONE : VISIBLE);
            if (!hide) {
                msgUnlockView.setText(formatCoinsText(msg, originalCoins));
            }
        }

        {
            // The separator from the not-enough block becomes the hint line; without that block it
            // stays empty and the line is hidden.
            boolean hide = StringUtil.isEmpty(separator);
            unlockHintView.setVisibility(hide ? GONE : VISIBLE);
            if (!hide) {
                unlockHintView.setText(separator);
            }
        }

        // The auto-buy row is hidden while the whole-book panel shows or the response has a speed
        // description.
        checkPanelView.setVisibility((!fullBuyPanel.isShowing() && !isVIP ? VISIBLE : GONE));

        // 记住上面的默认选择

        int lastValue = (Integer) getTag(PAY_TAG_KEY);
        // lastValue is the PAY_TAG_KEY tag read just above. Example: the last bind saw tag 5 and
        // sign 0, and this one sees tag 6, so the box is forced back to checked. With the same tag
        // and sign, the user's last choice stays. The new pair is then saved for the next bind.
        boolean varyStyle = currentTagSign != lastTagSign;

        if ((lastValue != lastTagValue) || varyStyle) {
            // 这个时候需要记住是否需要同时开启
            checkHintChecked = true;
        }

        checkImage.setSelected(checkHintChecked);

        lastTagSign = currentTagSign;
        lastTagValue = lastValue;

        checkImage.setSelected(checkHintChecked);

        // shopInfo is null whenever coins suffice, which clears the coin-pack panel. The ads
        // helper then decides on ads from the buy state, VIP flag, ad list and status.
        Response_20002_NewShopScreen shopInfo = unableBuy != null ? unableBuy.newShopScreen : null;
        coinPackPanel.bind(shopInfo);
        rechargePanel.bind(unableBuy);

        // 判断是否需要广告
        adsHelper.update(enableBuy, isVIP, wmlInfos, status);
    }

    /**
     * Null checks let this run before inflation without failing.
     */
    public void refreshAdPanels() {
        if (watchAdsPanel != null)
            watchAdsPanel.refresh();

        if (watchAdsUnEnablePanel != null)
            watchAdsUnEnablePanel.refresh();
    }

    /**
     * Any Throwable from the framework's accessibility dispatch is logged and swallowed instead of
     * reaching the caller.
     */
    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        try {
            super.sendAccessibilityEventUnchecked(event);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Silently dropped when no paragraph is set.
     */
    public void dispatchHalfScreenAction(ChapterData halfScreenAction) {
        if (paragraph != null) {
            paragraph.handleAction(halfScreenAction);
        }
    }

    /**
     * Only turns auto-buy on; an unticked box leaves the book's current setting as it is.
     */
    public void autoBuyIfChecked() {
        if (checkImage.isSelected()) {
            if (chapterInfo != null) {
                // checkbox 选中的情况下，直接触发自动买下一章
                ChapterDownloader.enableAutoBuy(chapterInfo.bookId);
            }
        }
    }

    /**
     * Set on msgUnlockView by setPayInfo for a BuyResponse with resultState 10015.
     */
    private static String DISPENSE_TAG = "DISPENSE_XML_ND_NEWUSER";

    /**
     * Inner, non-static class, so each instance refers to its PayInfoView. It acts both as the
     * reward-video listener and as the handler for message 9088.
     */
    public class RewardHandle extends ActionHandler implements RewardVediolAdvertiseListener {
        private AdmobAdDto20018 admob;

        @Override
        public void onADClicked(AdvertiseInfo advertiseInfo) {

        }

        @Override
        public void onAdExposure(AdvertiseInfo advertiseInfo) {

        }

        @Override
        public void onAdClose(AdvertiseInfo advertiseInfo) {

        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 9088 is acted on; it asks the reader for refresh code 2.
            if (msg.what == 9088) {
                TextReadReceiver.sendRefresh(2);
            }
        }

        @Override
        public void onAdError(AdvertiseError advertiseError) {
            // The wait indicator is closed on error and on load, but only when a BaseActivity
            // hosts the view.
            if (getBaseAct() != null) {
                getBaseAct().hideWait();
            }
        }

        public void onAdLoad(AdvertiseInfo ad) {
            if (getBaseAct() != null) {
                getBaseAct().hideWait();
            }
        }

        @Override
        public void onAdReward(AdvertiseInfo ad) {
            // A granted reward is passed on to RewardAdHelper; no page refresh is made here.
            RewardAdHelper.notifyReward();
        }
    }

    /**
     * Re-applies the theme to the ads helper and every panel, then to this view's own texts. It
     * needs onFinishInflate to have run.
     */
    public void refreshStyle() {
        adsHelper.applyTheme();
        rechargePanel.applyTheme();
        coinPackPanel.applyTheme();

        watchAdsPanel.applyTheme();
        watchAdsUnEnablePanel.applyTheme();

        fullBuyPanel.applyTheme();
        vipPanel.applyTheme();

        refreshColors();
    }

    public PayInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21; like the others, it ends
     * in init.
     */
    @TargetApi(21)
    @RequiresApi(api = 21)
    public PayInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Same result as formatCoinsText for a String message.
     */
    public static CharSequence formatMessage(String msg, String orgCoins) {
        return formatCoinsText(msg, orgCoins);
    }

    /**
     * Same as setPayInfo, under the name page code uses.
     */
    public void bindData(Object response, BookChapterInfo chapterInfo) {
        setPayInfo(response, chapterInfo);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE and GONE both count as not showing.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Stops the coin pack countdown. */
    public void stop() {
        if (coinPackPanel != null)
            coinPackPanel.releaseCountdown();
    }

    /** The page was recycled: what the panels hold is released. */
    public void recycle() {
        // Releases the same panel resources as a detach; no parent is needed.
        onPanelDetach(null);
    }

    /** The view was put on a page: the ad panels load their ads again. */
    public void attachTo(ViewGroup parent) {
        // Only the two ad panels are refreshed; the parent is not used.
        refreshAdPanels();
    }
}
