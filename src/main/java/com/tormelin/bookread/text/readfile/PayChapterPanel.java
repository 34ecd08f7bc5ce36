/*
 * Builds the paid-chapter unlock section of the reader. initViews creates the child panels from
 * view stubs: balance, VIP, whole-book purchase, coin-pack shop and the two ad-watch panels.
 * bindContent then takes amounts, messages and offers from the chapter's response object and hands
 * each piece to the matching child panel or button. Buy actions from the shop listener or the
 * recharge button first register a temporary observer on the recharge observable, and its callback
 * re-enters showBuyDialog so the reading page refreshes once the recharge reports back. Callbacks
 * hold the panel through weak references, so a collected panel is skipped.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.tormelin.ActivityResolver;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.analytics.ElementAnalytics;
import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.Action_20018_Response;
import com.tormelin.beandata.response.AdmobAdDto20018;
import com.tormelin.beandata.response.ChapterExclusivelyGiftResponse;
import com.tormelin.beandata.response.ChargeBonus;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.Response_20002_AmountNotEnough;
import com.tormelin.beandata.response.SpeedDescriptionInfo;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.beandata.response.WholeBookBuy;
import com.tormelin.bookread.R;
import com.tormelin.bookread.text.ViewerActivity;
import com.tormelin.bookread.text.TextReadReceiver;
import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.ViewStubHolder;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.RepeatGuard;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.ActivityTimerTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Serves as its own click listener for the auto-buy row, the recharge button and the coupon
 * button, and receives pay-info and balance callbacks; the paragraph field it reads and writes is
 * inherited, not declared here.
 */
public class PayChapterPanel extends BaseChapterPanel<BookChapterInfo> implements PayInfoCallback.Listener, BalancePanel.BalanceListener, View.OnClickListener {

    /**
     * When true, bindContent fills in sample ad and gift data and drops the not-enough-balance
     * block before binding.
     */
    private static final boolean mockData = ThreadHelper.isSdkAbove28Flag && false;

    BalancePanel balancePanel;
    /**
     * Row holding the auto-buy check; bindContent hides it whenever the whole-book or VIP panel
     * reports it is showing.
     */
    View checkHintPanel;
    TextView unlockHintView;
    private TextView unlockView;
    TextView msgUnlockView;
    private TextView couponUnlockView;

    /**
     * Its selected state is the auto-buy choice. trackBuyChapter marks the book bought when it is
     * selected, and showBuyDialog unmarks the book when it is not.
     */
    ImageView checkHintView;
    VipPanel vipPanel;

    FullBuyPanel fullBuyPanel;

    private ChapterPayNewShopView coinPackPanel;
    private WatchAdsPanel watchAdsPanel;
    private WatchAdsUnEnablePanel watchAdsUnEnablePanel;
    private View gapView;
    /**
     * Child panels in the order coin pack, ad watch, balance, VIP, whole-book, disabled ad watch;
     * it stays null until the end of initViews, which is why bindPayInfo and onResume check it
     * first.
     */
    private ViewStubHolder[] panels;
    /**
     * Passed as the source page to every RechargePayHelper payment started from the shop listener.
     */
    AnalyticsSource.Source analyticsPage = AnalyticsSource.READER_PAY;

    public PayChapterPanel(ViewStub viewStub) {
        super(viewStub);
    }

    /**
     * Both ad panels receive the same ad data, which is null when the response carries none.
     */
    private void bindAdmobAd(AdmobAdDto20018 admobAdNew) {
        watchAdsPanel.bindData(admobAdNew);
        watchAdsUnEnablePanel.bindData(admobAdNew);
    }

    /**
     * Called by the recharge observer. If the whole-book panel is showing, it relaunches the
     * whole-book flow with type 1 and force set, then stops. Otherwise, only when hosted by
     * ViewerActivity, it clears the bought mark if auto-buy is unticked and asks for a page
     * refresh with code 17.
     */
    private void showBuyDialog(boolean showSuccess) {
        Activity activity = ActivityResolver.getActivity(getView());

        // The observer can fire after the activity has been destroyed, so nothing is launched or
        // refreshed in that case.
        if (ActivityUtils.isDestroyed(activity)) return;

        if (this.fullBuyPanel != null && this.fullBuyPanel.isShowing()) {
            ChapterData chapterData = new ChapterData();
            chapterData.type = 1;
            chapterData.force = true;

            FullBuyLauncher.launch(activity, chapterData);
            return;
        }

        BookChapterInfo payInfoData = getData();
        if (activity instanceof ViewerActivity) {
            if (checkHintView != null && !checkHintView.isSelected()) {
                if (payInfoData != null)
                    ChapterDownloader.unmarkBookBought(payInfoData.bookId);
            }

            // refresh current page
            TextReadReceiver.sendRefresh(17);
        }
    }

    /**
     * A coupon unlock goes through the same bookkeeping as a chapter purchase, with zero coins and
     * success true.
     */
    private void onCouponUnlock() {
        trackBuyChapter(0, true);
    }

    /**
     * Marks the book bought when auto-buy is ticked, logs a single_chapter_buy event and asks for
     * a page refresh with code 4. It returns early while the root view does not exist.
     */
    private void trackBuyChapter(int coins, boolean success) {
        View v = rootView;
        if (v == null) {
            return;
        }
        Context context = v.getContext();
        BookChapterInfo payInfoData = getData();

        if (checkHintView.isSelected() && payInfoData != null) {
            ChapterDownloader.markBookBought(payInfoData.bookId);
        }

        AnalyticsManager.getAnalyticsApi().onEvent(context, "single_chapter_buy", null);

        // refresh current page
        TextReadReceiver.sendRefresh(4);
    }

    /**
     * Fixed scene code sent with the refresh hint from onNoticeShown; refresh passes the same
     * value 2 directly.
     */
    private int getPayScene() {
        return 2;
    }

    /**
     * One shared task that refreshes the current reader page; flashHighlight posts it twice.
     */
    private final ActivityTimerTask retryAction = new ActivityTimerTask() {

        @Override
        public void execute() {
            // refresh current page
            TextReadReceiver.refresh();
        }
    };

    private void flashHighlight() {
        View unlock = getView();
        if (unlock == null) {
            return;
        }

        // The same task is posted at the front of the view queue for an immediate refresh and
        // again after 1500 ms, so a page that ended its countdown refreshes twice.
        ThreadHelper.postAtFrontOnView(unlock, retryAction);
        ThreadHelper.postDelayedOnView(unlock, retryAction, 1500L);
    }

    /**
     * Reports an operation-position view for the current chapter under the reader pay source code;
     * onResume calls it with no button id and page index 0.
     */
    private void trackElementExpose(String openBtnSourceId, String rechargeSensors, int pageIndex,
                                    boolean success) {
        BookChapterInfo info = getData();
        ElementAnalytics.trackOperationPositionViewChecked(
                rootView,
                info,
                pageIndex,
                openBtnSourceId,
                rechargeSensors,
                AnalyticsSource.READER_PAY.code,
                success,
                true
        );
    }

    private void openRecharge() {
        observeRechargeResult(false);
    }

    /**
     * Sets a temporary observer on the shared recharge observable that calls showBuyDialog with
     * the captured flag. The weak reference stops the singleton from keeping this panel alive; a
     * collected panel just ignores the update.
     */
    private void observeRechargeResult(boolean onlyFinish) {
        final boolean finalOnlyFinish = onlyFinish;
        WeakReference<PayChapterPanel> weakReference = new WeakReference<>(this);
        GoogleRechargeObservable.getInstance().setTempObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                PayChapterPanel popupPanel = weakReference.get();
                if (null == popupPanel) {
                    return;
                }
                popupPanel.showBuyDialog(finalOnlyFinish);
            }
        });
    }

    /**
     * Sizes the content from the number of shop items laid out: one, two or three items give 50%,
     * 55% or 60% of the page height, and any other count, including zero, falls back to 400 dp.
     * For example, two items on a 2000 px page give 1100 px.
     */
    private void setContentMinHeight(View contentView) {
        // The balance gap is shown again on every bind; hideBalanceGap may hide it afterwards.
        gapView.setVisibility(View.VISIBLE);

        int scanCount = coinPackPanel.getItemCountForLayout();

        // without a measured page height the screen height is used
        float pageHeight = paragraph.getPageHeight();
        if (pageHeight <= 0) {
            pageHeight = DeviceUtils.getScreenSize()[1];
        }
        float minHeight = 0;
        if (scanCount == 1) {
            minHeight = pageHeight * 0.5f;
        } else if (scanCount == 2) {
            minHeight = pageHeight * 0.55f;
        } else if (scanCount == 3) {
            minHeight = pageHeight * 0.6f;
        }

        // The cast truncates, so three items on a 1999 px page give 1199.4, which becomes 1199.
        contentView.setMinimumHeight(minHeight > 0 ? (int) minHeight : BitmapUtil.dpToPx(400));
    }

    /**
     * Forwards the paragraph to each child that is a BaseChapterPanel. A null paragraph, a panels
     * array not yet built and null entries (they fail instanceof) are all skipped, so calling this
     * before initViews does nothing.
     */
    private void bindPayInfo(PayInfoParagraph paragraphBase) {
        if (paragraphBase == null) {
            return;
        }

        if (panels != null) {
            for (ViewStubHolder panel : panels) {
                if (panel instanceof BaseChapterPanel) {
                    ((BaseChapterPanel) panel).updatePayInfo(paragraphBase);
                }
            }
        }
    }

    // applies day or night backgrounds to the unlock buttons
    private void refreshBackground() {
        View v = rootView;
        if (v == null) {
            return;
        }
        Context context = v.getContext();

        final boolean nightMode = ReadSettings.getInstance().isNightMode();
        // Colors are written with the alpha byte first, so the coupon background is far more
        // opaque at night than by day; the corner radii are 30 dp and 33 dp.
        GradientDrawable couponBag = DrawableUtils.createRoundDrawable(context, Color.parseColor(nightMode ? "#e6fee7d1" : "#26fee7d1"), BitmapUtil.dpToPx(30));
        couponUnlockView.setBackground(couponBag);

        GradientDrawable unlockBackground = DrawableUtils.createRoundDrawable(context, Color.parseColor(nightMode ? "#fb606e" : "#733438"), BitmapUtil.dpToPx(33));
        unlockView.setBackground(unlockBackground);
    }

    @Override
    public void release() {
        // Only the two ad panels are released here; the other child panels get no release call.
        if (watchAdsPanel != null) {
            watchAdsPanel.release();
        }
        if (watchAdsUnEnablePanel != null) {
            watchAdsUnEnablePanel.release();
        }
    }

    @Override
    public void updatePayInfo(PayInfoParagraph paragraphBase) {
        // The paragraph is stored before being forwarded, because initViews, onResume and onClick
        // read it later.
        this.paragraph = paragraphBase;
        bindPayInfo(paragraphBase);
    }

    @Override
    protected void bindContent(View contentView, BookChapterInfo payInfoData) {
        int money = 0;
        int giftMoney = 0;
        String msg = "";
        String originValue = "";
        String separatorStr = "";
        ChapterExclusivelyGiftResponse chapterExclusivelyGiftResponse = null;
        Object obj_20018 = payInfoData.response;
        SpeedDescriptionInfo descriptionNew = null;
        Response_20002_AmountNotEnough amountNotEnoughInfo = null;
        WholeBookBuy wholeBookBuyInfo = null;
        AdmobAdDto20018 admobAdNew = null;
        if (obj_20018 instanceof Action_20018_Response) {
            Action_20018_Response response = (Action_20018_Response) (obj_20018);
            amountNotEnoughInfo = response.forAmountNotEnough;
            descriptionNew = response.speedDescriptionNew;
            wholeBookBuyInfo = response.wholeBookBuyInfo;
            money = response.money;
            giftMoney = response.giftMoney;
            msg = response.message;
            originValue = response.originalCoins;
            // The separator comes from the not-enough-balance block and stays empty without it,
            // which keeps the separator hint hidden further down.
            separatorStr = amountNotEnoughInfo == null ? "" : amountNotEnoughInfo.separator;
            //精美礼包
            chapterExclusivelyGiftResponse = response.chapterExclusivelyGiftResponse;
            admobAdNew = response.admobAdNew;
        } else {
            // Only the first branch reads the gift response, so for a BuyResponse the coupon
            // button stays hidden unless mock mode supplies one.
            BuyResponse response = (BuyResponse) (obj_20018);

            admobAdNew = response.admobAdNew;
            amountNotEnoughInfo = response.forAmountNotEnough;
            msg = response.message;
            originValue = response.originalCoins;
            separatorStr = amountNotEnoughInfo == null ? "" : amountNotEnoughInfo.separator;
            descriptionNew = response.speedDescriptionNew;
            money = response.money;
            giftMoney = response.giftMoney;
            wholeBookBuyInfo = response.wholeBookBuyInfo;
        }

        if (mockData) {
            if (admobAdNew == null) {
                admobAdNew = new AdmobAdDto20018();
                admobAdNew.maxWatchNum = new Random().nextInt(10);
                admobAdNew.currentWatchNum = 1;
                admobAdNew.showType = 1;
                admobAdNew.titleFirstLine = "Watch AD and earn 10 points";
                admobAdNew.ndactionLink = "ndaction:requestadvertise(advertise=7|3|ca-app-pub-0000000000000000/0000000000;7|3|ca-app-pub-0000000000000000/1111111111&contenturl=%20http%3A%2F%2Fwww.jsons.cn%2Furlencode%2F)";
            }

            if (chapterExclusivelyGiftResponse == null) {
                chapterExclusivelyGiftResponse = new ChapterExclusivelyGiftResponse();
                chapterExclusivelyGiftResponse.exclusivelyGiftNum = 11;
                chapterExclusivelyGiftResponse.description = "aaaaaaaaaaaaaaaaa";
            }
            chapterExclusivelyGiftResponse.exclusivelyGiftStr = "aaaaaaaaaaaaaaaaa";
            chapterExclusivelyGiftResponse.useExclusivelyGift = true;

            amountNotEnoughInfo = null;
        }

        // The whole-book panel is bound here, ahead of the isShowing check that decides the
        // auto-buy row's visibility.
        fullBuyPanel.bindData(wholeBookBuyInfo);

        BalancePanel.BalanceData balanceData = new BalancePanel.BalanceData();
        balanceData.giftMoney = giftMoney;
        balanceData.money = money;
        balancePanel.bindData(balanceData);

        // The recharge button shows only when the shop screen has a no-data button with a
        // non-empty title. Its link is stored as a view tag, and onClick opens it.
        boolean showNoDataBtn = false;
        if (amountNotEnoughInfo != null && amountNotEnoughInfo.newShopScreen != null
                && amountNotEnoughInfo.newShopScreen.noDataBtn != null) {
            showNoDataBtn = !StringUtil.isEmpty(amountNotEnoughInfo.newShopScreen.noDataBtn.title);
        }

        unlockView.setVisibility(showNoDataBtn ? View.VISIBLE : View.GONE);
        if (showNoDataBtn) {
            unlockView.setText(amountNotEnoughInfo.newShopScreen.noDataBtn.title);
            unlockView.setTag(R.id.style_click_wrap_data, amountNotEnoughInfo.newShopScreen.noDataBtn.link);
        }

        vipPanel.bindData(descriptionNew);
        bindAdmobAd(admobAdNew);

        // The coupon button shows only when a gift response exists and its useExclusivelyGift flag
        // is set; its text is formatted by PriceSpanUtils with text style 0.
        boolean couponNeed = chapterExclusivelyGiftResponse != null && chapterExclusivelyGiftResponse.useExclusivelyGift;
        couponUnlockView.setVisibility(couponNeed ? View.VISIBLE : View.GONE);
        if (couponNeed) {
            String s = chapterExclusivelyGiftResponse == null ? "" : chapterExclusivelyGiftResponse.exclusivelyGiftStr;
            PriceSpanUtils.PriceSpanConfig priceSpanConfig = new PriceSpanUtils.PriceSpanConfig();
            priceSpanConfig.textStyle = 0;
            couponUnlockView.setText(PriceSpanUtils.format(s, priceSpanConfig));
        }

        // The message line is formatted together with the original coin value and is hidden when
        // the message is empty.
        boolean showUnlock = !StringUtil.isEmpty(msg);
        msgUnlockView.setVisibility(showUnlock ? View.VISIBLE : View.GONE);
        if (showUnlock) {
            msgUnlockView.setText(PayInfoView.formatMessage(msg, originValue));
        }

        // The separator hint needs non-empty separator text and neither a whole-book offer nor a
        // VIP description. For example, a separator with a non-null VIP description still gives
        // GONE.
        boolean showVerifyHint = !StringUtil.isEmpty(separatorStr) && wholeBookBuyInfo == null && descriptionNew == null;
        unlockHintView.setVisibility(showVerifyHint ? View.VISIBLE : View.GONE);
        if (showVerifyHint) {
            unlockHintView.setText(separatorStr);
        }
        // Hides the auto-buy row whenever the whole-book or VIP panel is showing.
        checkHintPanel.setVisibility((fullBuyPanel.isShowing() || vipPanel.isShowing())  ? View.GONE : View.VISIBLE);
        // The auto-buy box is ticked once when the views are created and keeps the user's choice
        // across binds; paragraph.setAutoBuy is only called when the user toggles it in onClick.

        // 商店
        coinPackPanel.bindData(amountNotEnoughInfo != null ? amountNotEnoughInfo.newShopScreen : null);
        // Runs after the shop has been bound, because it reads the shop's item count for layout.
        setContentMinHeight(contentView);
    }

    @Override
    protected boolean hasResponse(BookChapterInfo payInfoData) {
        if (payInfoData == null) {
            return false;
        }
        return payInfoData.response != null;
    }

    /**
     * Returns whether the shop's expandSubscribe reports the subscribe section; when it does, the
     * gap above the balance is hidden. It returns false while the shop panel is not built yet.
     */
    public boolean hideBalanceGap() {
        boolean subscribeShowing = this.coinPackPanel != null && this.coinPackPanel.expandSubscribe();
        if (subscribeShowing) {
            if (gapView != null) {
                gapView.setVisibility(View.GONE);
            }
        }

        return subscribeShowing;
    }

    @Override
    public void onNoticeShown() {
        TextReadReceiver.sendRefreshWithHint(false, getPayScene());
    }

    @Override
    protected void initViews(View contentView) {
        this.balancePanel = new BalancePanel((ViewStub) findView(R.id.panel_balance), this);
        gapView = findView(R.id.gap_item_for_balance);
        // The balance panel gets the paragraph right away and again through bindPayInfo at the
        // end.
        balancePanel.updatePayInfo(paragraph);

        checkHintPanel = findView(R.id.panel_check_hint);
        checkHintPanel.setOnClickListener(this);
        unlockHintView = (TextView) findView(R.id.unlock_hint);

        unlockView = (TextView) findView(R.id.unlock);
        unlockView.setOnClickListener(this);
        msgUnlockView = (TextView) findView(R.id.msg_unlock);
        couponUnlockView = (TextView) findView(R.id.coupon_unlock);
        couponUnlockView.setOnClickListener(this);

        checkHintView = (ImageView) findView(R.id.img_check_hint);
        // Starting ticked means a purchase marks the book bought unless the user unticks the row
        // first.
        checkHintView.setSelected(true);

        vipPanel = new VipPanel((ViewStub) findView(R.id.panel_vip));

        fullBuyPanel = new FullBuyPanel((ViewStub) findView(R.id.full_buy));

        // Must come after unlockView and couponUnlockView are found, since it sets both
        // backgrounds.
        refreshBackground();

        // Shared by both ad panels: when an ad closes, the layout is updated with false if this
        // panel still exists.
        WatchMultiAdPartAbsHolder.AdListener hideListener = new WatchMultiAdPartAbsHolder.AdListener() {

            WeakReference<PayChapterPanel> weakReference = new WeakReference<>(PayChapterPanel.this);

            @Override
            public void onAdClosed() {
                PayChapterPanel popupPanel = weakReference.get();

                if (null == popupPanel) {
                    return;
                }

                popupPanel.updateLayout(false);
            }
        };

        watchAdsPanel = new WatchAdsPanel((ViewStub) findView(R.id.panel_watch_ads_stub), hideListener);
        watchAdsUnEnablePanel = new WatchAdsUnEnablePanel((ViewStub) findView(R.id.panel_watch_ads_un_enable_stub), hideListener);

        final WeakReference<PayChapterPanel> weakReference = new WeakReference<>(this);
        // The dismiss and exposure-list callbacks are left empty. Each buy callback logs
        // ClickNewRechargeItem, registers the recharge observer and starts the payment. Card,
        // charge-item and more clicks observe with false; bonus and SVIP purchases observe with
        // true.
        AbsRechargeBanner.RechargeListener listener = new AbsRechargeBanner.RechargeListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onExposeItems(ArrayList<String> list) {

            }

            @Override
            public void onExposePositions(ArrayList<String> list) {

            }

            @Override
            public void onExposeList(ArrayList<String> list) {

            }

            public void onCardClick(View v, CardInfo cardInfo, ThirdPayInfo selectPayWay, String paySource) {
                final PayChapterPanel instance = weakReference.get();
                if (null == instance) {
                    return;
                }
                AnalyticsManager.getAnalyticsApi().logEvent("ClickNewRechargeItem");

                // buy
                Activity activity = ActivityResolver.getActivity(instance.rootView);
                if (ActivityUtils.isDestroyed(activity)) return;

                // The observer is registered before the payment call, so it is already in place
                // when the payment flow reports back.
                openRecharge();

                RechargePayHelper.payWithCard(activity, cardInfo, selectPayWay, paySource, analyticsPage);
            }

            @Override
            public void onPanelChanged() {
                final PayChapterPanel instance = weakReference.get();
                if (null == instance) {
                    return;
                }
                instance.updateLayout(false);
            }

            @Override
            public void onMoreClick(View v) {
                final PayChapterPanel instance = weakReference.get();
                if (null == instance) {
                    return;
                }
                BookChapterInfo bookData = instance.getData();
                openRecharge();
                // Opens the recharge page built for this book after registering the observer, so
                // returning from it also refreshes the page.
                ActionRouter.openUrlFromView(v, RechargePayHelper.buildRechargeActionForBook(bookData));
            }

            @Override
            public void onChargeItemClick(View v, ChargeItem_3707 chargeItem, ThirdPayInfo selectPayWay, String paySource) {
                final PayChapterPanel instance = weakReference.get();
                if (null == instance) {
                    return;
                }
                AnalyticsManager.getAnalyticsApi().logEvent("ClickNewRechargeItem");

                // buy
                Activity activity = ActivityResolver.getActivity(instance.rootView);
                if (ActivityUtils.isDestroyed(activity)) return;

                openRecharge();

                RechargePayHelper.payWithChargeItem(activity, chargeItem, selectPayWay, paySource, analyticsPage);
            }

            @Override
            public void onBonusClick(View v, ChargeBonus chargeBonus, ThirdPayInfo selectPayWay, String paySource) {
                final PayChapterPanel instance = weakReference.get();
                if (null == instance) {
                    return;
                }
                AnalyticsManager.getAnalyticsApi().logEvent("ClickNewRechargeItem");

                Activity activity = ActivityResolver.getActivity(instance.rootView);
                if (ActivityUtils.isDestroyed(activity)) return;

                observeRechargeResult(true);

                RechargePayHelper.payWithBonus(activity, chargeBonus, selectPayWay, paySource, analyticsPage);
            }

            @Override
            public void onRechargeExposed(View v, String aprilSensorsData, int position, String currentName) {
                final PayChapterPanel instance = weakReference.get();
                if (null == instance) {
                    return;
                }
                BookChapterInfo info = instance.getData();
                ElementAnalytics.trackRechargeExposureChecked(
                        rootView,
                        info,
                        position,
                        aprilSensorsData,
                        currentName,
                        true);
            }

            @Override
            public void onSvipClick(View v, StoreSvipDto storeSvipDto, ThirdPayInfo selectPayWayToChargeBase,
                          String paySource) {
                AnalyticsManager.getAnalyticsApi().logEvent("ClickNewRechargeItem");

                // buy
                Activity activity = ActivityResolver.getActivity(v);

                observeRechargeResult(true);

                RechargePayHelper.payWithSvip(activity, storeSvipDto, selectPayWayToChargeBase,
                        paySource, analyticsPage);
            }

            @Override
            public void onSvipViewBind(SvipHolder holder, ThirdPayInfo selectPayWayToChargeBase,
                                       String paySource) {
                if (holder == null) {
                    return;
                }
                View view = holder.getView();
                if (view == null) {
                    return;
                }
                final StoreSvipDto storeSvipDto = holder.getData();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getAnalyticsApi().logEvent("ClickNewRechargeItem");

                        // buy
                        Activity activity = ActivityResolver.getActivity(v);

                        observeRechargeResult(true);

                        RechargePayHelper.payWithSvip(activity, storeSvipDto, selectPayWayToChargeBase,
                                paySource, analyticsPage);
                    }
                });
            }
        };

        // The shop is told to auto-expand before its countdown listener is set.
        coinPackPanel = new ChapterPayNewShopView((ViewStub) findView(R.id.panel_coin_pack_stub), listener);
        coinPackPanel.setAutoExpand(true);
        coinPackPanel.setCountDownListener(new CountdownView.CountdownCallback<CustomCountDowView>() {
            WeakReference<PayChapterPanel> weakReference = new WeakReference<PayChapterPanel>(PayChapterPanel.this);
            @Override
            public void onFinish(CustomCountDowView customCountDowView) {
                // This runs before the weak-reference check, so the preview cache time is updated
                // even when the panel is gone.
                PreviewChapterCache.updateCacheTime();

                PayChapterPanel popupPanel = weakReference.get();

                if (null == popupPanel) {
                    return;
                }

                if (ActivityUtils.isViewInvalid(customCountDowView)) {
                    return;
                }

                // When the countdown ends, it is hidden and the page is refreshed twice through
                // flashHighlight.
                customCountDowView.setVisibility(View.GONE);

                popupPanel.flashHighlight();
            }

            @Override
            public void onTick(CustomCountDowView customCountDowView, long milliSecond) {
                PayChapterPanel popupPanel = weakReference.get();

                if (null == popupPanel) {
                    return;
                }

                if (ActivityUtils.isViewInvalid(customCountDowView)) {
                    return;
                }

                // Each tick updates the layout, as long as the panel exists and the countdown view
                // is still valid.
                popupPanel.updateLayout(false);
            }
        });

        // This order is the order in which bindPayInfo and onResume reach the children.
        panels = new BaseChapterPanel[]{coinPackPanel, watchAdsPanel, balancePanel, vipPanel, fullBuyPanel, watchAdsUnEnablePanel};
        bindPayInfo(paragraph);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (panels != null) {
            for (ViewStubHolder panel : panels) {
                if (panel != null) {
                    panel.onResume();
                }
            }
        }

        TextParagraph textParagraph = paragraph;
        BookChapterInfo chapterInfo = textParagraph == null ? null : textParagraph.getChapterInfo();
        if (chapterInfo != null) {
            trackElementExpose(null, chapterInfo.getSensorsData(), 0, true);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (!RepeatGuard.canClick(id, 1000)) {
            return;
        }
        if (id == R.id.panel_check_hint) {
            BookChapterInfo payInfoData = this.getData();
            this.checkHintView.setSelected(!this.checkHintView.isSelected());
            if (paragraph != null)
                paragraph.setAutoBuy(this.checkHintView.isSelected());

            this.notifyDataChanged();

        } else if (id == R.id.coupon_unlock) {
            onCouponUnlock();
        } else if (id == R.id.unlock) {
            openRecharge();
            final Object url = v.getTag(R.id.style_click_wrap_data);
            // The tag is set only when bindContent shows the button, so a missing or non-string
            // tag opens nothing.
            if (url instanceof String)
                ActionRouter.openUrlFromView(v, url.toString());
        }
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        refreshBackground();

        if (coinPackPanel != null) {
            coinPackPanel.applyTheme();
        }
        if (watchAdsPanel != null) {
            watchAdsPanel.applyTheme();
        }
        if (watchAdsUnEnablePanel != null) {
            watchAdsUnEnablePanel.applyTheme();
        }
        if (fullBuyPanel != null) {
            fullBuyPanel.applyTheme();
        }
        if (balancePanel != null) {
            balancePanel.applyTheme();
        }

        if (vipPanel != null) {
            vipPanel.applyTheme();
        }
    }

    @Override
    public void refresh() {
        TextReadReceiver.sendRefreshWithHint(true, 2);
    }

    @Override
    public boolean isPanelShowing() {
        return coinPackPanel.isPanelShowing();
    }

    @Override
    public void onAttach(ViewGroup parentView) {
        if (coinPackPanel != null) {
            coinPackPanel.onSubscribeShown();
        }
        if (watchAdsPanel != null) {
            watchAdsPanel.onAttach(parentView);
        }
        if (watchAdsUnEnablePanel != null) {
            watchAdsUnEnablePanel.onAttach(null);
        }
    }
}
