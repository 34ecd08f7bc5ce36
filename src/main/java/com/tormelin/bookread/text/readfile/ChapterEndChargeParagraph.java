/*
 * Shows a purchase panel at the end of a chapter inside the reading text. The panel offers up to
 * three kinds of offer: a coin charge item, a card and a membership item, plus a row of
 * third-party pay channels. The paragraph builds a single ChargePanel on its first bindView and
 * rebinds the offer DTO on every bind. Clicks and async load completions go through static
 * ChargePanel bridges into RechargePayHelper, which starts payment with the first channel in the
 * adapter's items. Countdown ticks redraw the paragraph. A finished countdown, or attaching while
 * the offer is still unexpired, requests fresh data, which is merged into the DTO and rebound.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ActivityResolver;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.analytics.ElementAnalytics;
import com.tormelin.analytics.TrackingCallback;
import com.tormelin.bookread.R;
import com.tormelin.bookread.bundle.ChargeRequest;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.TagChargeInfoDto;
import com.tormelin.beandata.readend.Response_3721;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.common.recharge.RechargeViewHelper;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.TimeUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.commonlib.view.RecyclerViewUtil;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.inflate.AsyncItemHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Paragraph whose content is an inflated Android view rather than text lines; BaseParagraph
 * supplies paragraphView, chapterInfo and requestRedraw.
 */
public class ChapterEndChargeParagraph extends BaseParagraph<View> {

    /**
     * Created once in the first bindView and then reused; the copy constructor hands the same
     * instance to the copy, so both paragraphs drive the same views.
     */
    private ChargePanel chargePanel;
    /**
     * Offer data given at construction; the panel binds this same object, so updatePanelData
     * changes it in place through updateRefreshData.
     */
    private final TagChargeInfoDto chargeInfo;
    /**
     * Created lazily in bindView and shared by the coin, card and membership holders.
     */
    CountdownView.CountdownCallback<CustomCountDowView> countdownListener;

    /**
     * Built in the main constructor; when notified it rebinds the panel through refreshCharge.
     */
    private ParagraphUpdateListener updateListener;

    /**
     * Holds the views of one inflated charge layout. As a ParagraphUpdateListener it forwards to
     * the owner's requestRedraw, and as a TrackingCallback it forwards exposure to the three
     * holders.
     */
    private static class ChargePanel implements  ParagraphUpdateListener , TrackingCallback {

        /**
         * Its current items list is where every pay method takes its channel, always the first
         * entry.
         */
        ThirdPayInfo2Adapter payChannelAdapter;
        CoinChargeHolder coinView;
        CardChargeHolder cardView;
        SvipChargeHolder svipView;
        /**
         * Container of the offers, hidden when the DTO has no offer and given a rounded background
         * in refreshViews.
         */
        View chargeInfo;
        RecyclerView payChannelsView;
        /**
         * Title view, hidden when the DTO title is empty.
         */
        TextView paragraph;

        private TagChargeInfoDto chargeInfoDto;
        /**
         * The paragraph's updateListener; it is handed to the card holder and notified after a
         * channel change.
         */
        private ParagraphUpdateListener viewUpdateListener;
        private CountdownView.CountdownCallback<CustomCountDowView> countdownListener;
        /**
         * Strong back reference, used by the static bridges and the load and click callbacks to
         * reach the paragraph's analytics methods.
         */
        private ChapterEndChargeParagraph ownerParagraph;
        private View rootView;

        /**
         * Only stores references; initViews must run before bindChargeInfo or applyPayInfo, which
         * dereference the views it creates without null checks.
         */
        public ChargePanel(ChapterEndChargeParagraph paragraph, ParagraphUpdateListener updateListener, CountdownView.CountdownCallback<CustomCountDowView> countdownListener) {
            this.ownerParagraph = paragraph;
            this.viewUpdateListener = updateListener;
            this.countdownListener = countdownListener;
        }

        /**
         * Starts a card purchase, returning silently if the card, the bound DTO or the adapter is
         * missing. The pay source comes from the bound DTO, and the analytics source is fixed to
         * chapter end.
         */
        private void payCard(View view, CardInfo cardInfo) {
            if (cardInfo == null) {
                return;
            }
            TagChargeInfoDto chargeInfoDto = this.chargeInfoDto;
            if (chargeInfoDto == null) {
                return;
            }
            if (payChannelAdapter == null) {
                return;
            }
            List<ThirdPayInfo> payInfoList = payChannelAdapter.getItems();

            ThirdPayInfo payInfo = null;
            // Example: items [A, B] pick A, while a null or empty list passes null as the channel.
            if (payInfoList != null && payInfoList.size() > 0) {
                payInfo = payInfoList.get(0);
            }

            RechargeViewHelper.onPayClicked(view);
            RechargePayHelper.payWithCard(ActivityResolver.getActivity(view), cardInfo, payInfo, chargeInfoDto.paySource, AnalyticsSource.CHAPTER_END);
        }

        /**
         * Same guards and channel choice as payCard, but for a coin charge item.
         */
        private void payCharge(View view, ChargeItem_3707 chargeItem) {
            if (chargeItem == null) {
                return;
            }
            TagChargeInfoDto chargeInfoDto = this.chargeInfoDto;
            if (chargeInfoDto == null) {
                return;
            }
            if (payChannelAdapter == null) {
                return;
            }

            List<ThirdPayInfo> payInfoList = payChannelAdapter.getItems();

            ThirdPayInfo payInfo = null;
            if (payInfoList != null && payInfoList.size() > 0) {
                payInfo = payInfoList.get(0);
            }

            RechargeViewHelper.onPayClicked(view);
            RechargePayHelper.payWithChargeItem(ActivityResolver.getActivity(view), chargeItem, payInfo, chargeInfoDto.paySource, AnalyticsSource.CHAPTER_END);
        }

        /**
         * Same guards and channel choice as payCard, but for a membership item.
         */
        private void showSvipPayment(View view, StoreSvipDto svipItem) {
            if (svipItem == null) {
                return;
            }
            TagChargeInfoDto chargeInfoDto = this.chargeInfoDto;
            if (chargeInfoDto == null) {
                return;
            }

            if (payChannelAdapter == null) {
                return;
            }

            List<ThirdPayInfo> payInfoList = payChannelAdapter.getItems();

            ThirdPayInfo payInfo = null;
            if (payInfoList != null && payInfoList.size() > 0) {
                payInfo = payInfoList.get(0);
            }

            RechargeViewHelper.onPayClicked(view);
            RechargePayHelper.payWithSvip(ActivityResolver.getActivity(view), svipItem, payInfo, chargeInfoDto.paySource, AnalyticsSource.CHAPTER_END);
        }

        /**
         * Derives channel-specific versions of the DTO's charge item, card and membership item,
         * and pushes them into the holders. The DTO fields are only read here, and a null payInfo
         * is passed in the single-channel case.
         */
        private void applyPayInfo(ThirdPayInfo payInfo) {
            TagChargeInfoDto chargeInfoDto = this.chargeInfoDto;
            if (chargeInfoDto == null) {
                return;
            }
            ChargeItem_3707 chargeItem = RechargePayHelper.applyPayChannelToChargeItem(payInfo, chargeInfoDto.chargeItem);
            CardInfo card = RechargePayHelper.applyPayChannelToCard(payInfo, chargeInfoDto.cardInfo);

            StoreSvipDto  svipItem = RechargePayHelper.applyPayChannelToSvipItem(payInfo, chargeInfoDto.svipItem);

            // Holders are used without null checks, so initViews must already have created them.
            coinView.bindChargeItem(chargeItem);
            cardView.setData(card);
            svipView.setData(svipItem);
        }

        /**
         * Selecting the channel that is already selected does nothing. Otherwise it marks the
         * channel, redraws the whole list and reprices the offers, then notifies the listener,
         * which calls refreshCharge on the paragraph.
         */
        private void onPayChannelSelected(ThirdPayInfo info) {
            if (payChannelAdapter.isSelected(info)) {
                return;
            }
            payChannelAdapter.setSelected(info);
            payChannelAdapter.notifyDataSetChanged();
            applyPayInfo(info);

            if (viewUpdateListener != null) {
                viewUpdateListener.notifyParagraph();
            }
        }

        /**
         * Forwards an exposure event to each holder that has been created.
         */
        @Override
        public void onTracked() {
            if (coinView != null) {
                coinView.reportShown();
            }

            if (cardView != null) {
                cardView.trackExposure();
            }

            if (svipView != null) {
                svipView.trackExposure();
            }
        }

        /**
         * Reapplies day or night styling. The holders are styled first, and only once initViews
         * has stored a root view are the title color, every pay-channel item and the rounded offer
         * background (5dp radius) set. Day mode uses resource or light colors, night mode fixed
         * ARGB values. Runs at the end of initViews and from onRelease.
         */
        public void refreshViews() {
            if (this.coinView != null) {
                this.coinView.updateSkin();
            }
            if (this.cardView != null) {
                this.cardView.refreshSkin();
            }
            if (this.svipView != null) {
                this.svipView.refreshSkin();
            }

            View view = this.rootView;
            if (view == null) {
                return;
            }
            Context context = view.getContext();
            boolean isDay = ReadSettings.getInstance().isDayMode();

            paragraph.setTextColor(isDay ? ResourceUtil.getColor(R.color.uniform_text_1) : Color.parseColor("#ddffffff"));

            RecyclerViewUtil.refreshAll(payChannelsView);

            if (chargeInfo != null) {
                chargeInfo.setBackground(DrawableUtils.getRoundRectDrawable(context, Color.parseColor(isDay ? "#a6ffffff" : "#66333333"), DensityUtils.dp2px(5f)));
            }
        }

        @Override
        public void notifyParagraph() {
            ChapterEndChargeParagraph paragraph = ownerParagraph;
            if (paragraph != null) {
                paragraph.requestRedraw();
            }
        }

        /**
         * Stores the DTO even when it is null. The container is shown only if at least one of
         * card, charge item or membership item exists; otherwise the method hides it and returns,
         * leaving the title and channel row as they were. Example: a payInfoList of size 1 hides
         * the channel row and prices the offers with null, while size 3 shows the row and applies
         * the channel that restoreLastSelectedPay returns.
         */
        public void bindChargeInfo(TagChargeInfoDto info) {
            this.chargeInfoDto = info;
            boolean visible = info != null && (info.cardInfo != null || info.chargeItem != null || info.svipItem != null);
            chargeInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                return;
            }

            boolean channelVisible = info.payInfoList != null && info.payInfoList.size() > 1;
            payChannelsView.setVisibility(channelVisible ? View.VISIBLE : View.GONE);

            applyPayInfo(!channelVisible ? null : RechargePayHelper.restoreLastSelectedPay(payChannelAdapter, info.payInfoList));

            // The title is hidden rather than set when empty, so an old title is not overwritten
            // with blank text.
            boolean titleEmpty = StringUtil.isEmpty(info.title);
            paragraph.setVisibility(titleEmpty ? View.GONE : View.VISIBLE);
            if (!titleEmpty) {
                paragraph.setText(info.title);
            }
        }

        /**
         * Looks up the views in the inflated layout, creates the three offer holders and the
         * horizontal channel list, wires their callbacks, and ends with refreshViews so the first
         * styling matches the current mode. Called once per panel from bindView.
         */
        public void initViews(View rootView) {
            this.rootView = rootView;
            Context context = rootView.getContext();
            paragraph = rootView.findViewById(R.id.title);
            chargeInfo = rootView.findViewById(R.id.content);
            // The coin offer uses a plain ViewStub. Its click listener reads the ChargeItem_3707
            // attached as a view tag, starts payment, then reports the click position and a
            // non-exposure event with the holder's remaining time.
            coinView = new CoinChargeHolder((ViewStub) rootView.findViewById(R.id.coin), ownerParagraph, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag(R.id.style_click_wrap_data);
                    if (object instanceof ChargeItem_3707) {
                        ChargeItem_3707 item = (ChargeItem_3707) object;
                        showChargePay(ChargePanel.this, v, item);

                        AnalyticsReporter.reportClickPosition(item.trackPosition);
                        if (getParagraph(ChargePanel.this) != null) {
                            getParagraph(ChargePanel.this).sendChargeExpose(item.eleSensorsData, item.sensorsData, coinView.getRemainTime(), false);
                        }
                    }
                }
            }, countdownListener);

            // Card and membership use async stubs, and their work happens when a load finishes
            // rather than on a click listener.
            cardView = new CardChargeHolder((AsyncViewStub) rootView.findViewById(R.id.card));
            cardView.setUpdateListener(this.viewUpdateListener);
            cardView.setCountdownListener(countdownListener);
            cardView.setItemListener(new ItemHolders.Listener<CardInfo, AsyncItemHolder<CardInfo>>() {
                @Override
                public void onLoadStart(AsyncItemHolder<CardInfo> holder) {
                }

                // Sends the loaded card as a non-exposure event with its remaining time, then
                // passes it with the holder's item view to payCard.
                @Override
                public void onLoadFinished(AsyncItemHolder<CardInfo> holder) {
                    CardInfo info = holder.getData();
                    if (getParagraph(ChargePanel.this) != null) {
                        getParagraph(ChargePanel.this).sendChargeExpose(info.eleSensorsData, info.sensorsData, cardView.getLeftTime(), false);
                    }
                    showCardPay(ChargePanel.this, holder.getItemView(), info);
                }
            });

            svipView = new SvipChargeHolder((AsyncViewStub) rootView.findViewById(R.id.svip));
            svipView.setCountdownListener(countdownListener);
            svipView.setSvipListener(new SvipHolder.Listener() {
                @Override
                public void onLoadStart(SvipHolder holder) {

                }

                // Same as the card handler but calls payment first, then sends the event.
                @Override
                public void onLoadFinished(SvipHolder holder) {
                    StoreSvipDto info = holder.getData();
                    showSvipPay(ChargePanel.this, holder.getItemView(), info);
                    if (getParagraph(ChargePanel.this) != null) {
                        getParagraph(ChargePanel.this).sendChargeExpose(info.eleSensorsData, info.sensorsData, svipView.getLeftTime(), false);
                    }
                }
            });

            payChannelsView = rootView.findViewById(R.id.pay_channels);
            payChannelsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            payChannelAdapter = new ThirdPayInfo2Adapter(context, this, true);

            // The decorator receives 10dp, 13dp (7 + 6) and 10dp, each converted to pixels.
            int margin = BookPathUtil.dpToPx(10.0f);
            SimpleHGapItemDecorator itemDecoration = new SimpleHGapItemDecorator(margin, BookPathUtil.dpToPx(7.0f + 6.0f), margin);
            payChannelsView.addItemDecoration(itemDecoration);

            payChannelsView.setAdapter(payChannelAdapter);
            // A channel click saves the channel through saveLastSelectedPay before selecting it.
            payChannelAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag(R.id.style_click_wrap_data);
                    if (object instanceof ThirdPayInfo) {
                        ThirdPayInfo data = (ThirdPayInfo) object;
                        RechargePayHelper.saveLastSelectedPay(data);
                        selectPayChannel(ChargePanel.this, data);
                    }
                }
            });
            payChannelAdapter.setShowSelection(true);
            refreshViews();
        }

        /**
         * Static bridges that let the anonymous listeners and the outer class reach the panel's
         * private members.
         */
        static ChapterEndChargeParagraph getParagraph(ChargePanel chargePanel) {
            return chargePanel.ownerParagraph;
        }

        static TagChargeInfoDto getChargeInfo(ChargePanel chargePanel) {
            return chargePanel.chargeInfoDto;
        }

        static void showCardPay(ChargePanel chargePanel, View oveView, CardInfo info) {
            chargePanel.payCard(oveView, info);
        }

        static void showChargePay(ChargePanel chargePanel, View oveView, ChargeItem_3707 item) {
            chargePanel.payCharge(oveView, item);
        }

        static void showSvipPay(ChargePanel chargePanel, View oveView, StoreSvipDto item) {
            chargePanel.showSvipPayment(oveView, item);
        }

        static void selectPayChannel(ChargePanel chargePanel, ThirdPayInfo item) {
            chargePanel.onPayChannelSelected(item);
        }
    }

    /**
     * The paragraph width comes from the text panel. The update listener holds the paragraph
     * weakly, so a collected paragraph is skipped instead of rebound.
     */
    public ChapterEndChargeParagraph(Context context, StringBuffer strbuffer, TagChargeInfoDto chargeInfo, TextPanel2 ts) {
        super(context, strbuffer, ts.getWidth());
        this.chargeInfo = chargeInfo;

        WeakReference<ChapterEndChargeParagraph> chapterEndChargeParagraphWeakReference = new WeakReference<>(this);
        updateListener = new ParagraphUpdateListener() {
            @Override
            public void notifyParagraph() {
                ChapterEndChargeParagraph paragraph = chapterEndChargeParagraphWeakReference.get();
                if (paragraph == null) {
                    return;
                }
                refreshCharge(paragraph);
            }
        };
    }

    /**
     * Shares the parent's panel and offer DTO instances instead of creating new ones.
     */
    public ChapterEndChargeParagraph(ChapterEndChargeParagraph parent) {
        super(parent);
        this.chargePanel = parent.chargePanel;
        this.chargeInfo = parent.chargeInfo;
    }

    /**
     * Static bridges used by the weakly held callbacks to reach private instance methods.
     */
    static void refreshCharge(ChapterEndChargeParagraph paragraph) {
        paragraph.refreshPanel();
    }

    static void onCountdownFinished(ChapterEndChargeParagraph paragraph) {
        paragraph.requestChargeData();
    }

    static void applyChargeResponse(ChapterEndChargeParagraph paragraph, Response_3721 response3721) {
        paragraph.updatePanelData(response3721);
    }

    private void refreshPanel() {
        rebindCharge();
    }

    /**
     * Re-requests the offer, but only after the view exists and offer data is present. The cost
     * key and type come from the first field present, in the order charge item, card, membership
     * item. Example: a DTO with both chargeItem and cardInfo sends the charge item's costKey with
     * type 1. With none present, the initial key and type 0 are kept. The response reaches
     * updatePanelData only while the paragraph is still reachable.
     */
    private void requestChargeData() {
        if (this.paragraphView == null) {
            return;
        }
        Context context = this.paragraphView.getContext();

        if (chargeInfo == null) {
            return;
        }

        String costKey = "";
        int payType = 0;//1充值 2次卡 3会员
        if (chargeInfo.chargeItem != null) {
            costKey = chargeInfo.chargeItem.costKey;
            payType = 1;
        } else if (chargeInfo.cardInfo != null) {
            costKey = chargeInfo.cardInfo.costKey;
            payType = 2;
        } else if (chargeInfo.svipItem != null) {
            costKey = chargeInfo.svipItem.costKey;
            payType = 3;
        }

        WeakReference<ChapterEndChargeParagraph> chapterEndChargeParagraphWeakReference = new WeakReference<>(this);
        ChargeRequest.requestChargeWithExtra(costKey, payType,1, new ChargeRequest.DataCallback() {
            @Override
            public void onDataLoaded(Response_3721 response3721, int requestKind) {
                ChapterEndChargeParagraph paragraph = chapterEndChargeParagraphWeakReference.get();
                if (paragraph == null) {
                    return;
                }
                applyChargeResponse(paragraph, response3721);
            }
        });
    }

    /**
     * The first bind creates the countdown callback if it is absent, then the panel, and runs
     * initViews on this view. Every bind, the first included, then rebinds the current offer data.
     */
    @Override
    void bindView(View view) {
        if (chargePanel == null) {
            if (countdownListener == null) {
                WeakReference<ChapterEndChargeParagraph> chapterEndChargeParagraphWeakReference = new WeakReference<>(this);
                countdownListener = new CountdownView.CountdownCallback<CustomCountDowView>() {
                    @Override
                    public void onCountdownEnd(CustomCountDowView countDowView) {
                        if (ActivityUtils.isDestroyed(countDowView)) {
                            return;
                        }
                        countDowView.setVisibility(View.GONE);
                        ChapterEndChargeParagraph paragraph = chapterEndChargeParagraphWeakReference.get();
                        if (paragraph == null) {
                            return;
                        }
                        onCountdownFinished(paragraph);
                    }

                    @Override
                    public void onTick(CustomCountDowView countDowView, long remainTime) {
                        ChapterEndChargeParagraph paragraph = chapterEndChargeParagraphWeakReference.get();
                        if (paragraph == null) {
                            return;
                        }
                        paragraph.requestRedraw();
                    }
                };
            }
            chargePanel = new ChargePanel(this, updateListener, countdownListener);
            chargePanel.initViews(view);
        }
        chargePanel.bindChargeInfo(chargeInfo);
    }

    /**
     * Inflated without a parent, so the layout's root layout params are not applied here.
     */
    @Override
    View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_chapter_end_charge, null);
    }

    /**
     * After the base release, reapplies styling to the panel's views.
     */
    @Override
    public void onRelease() {
        super.onRelease();
        if (chargePanel != null) {
            chargePanel.refreshViews();
        }
    }

    /**
     * Runs onTracked first, which notifies every existing holder. Then each holder that is showing
     * reports again and, when it has data, sends an operation-position exposure and a recharge
     * exposure with its remaining time. Only the membership item passes its element data; the coin
     * and card pass null.
     */
    @Override
    public void reportExposure() {
        super.reportExposure();

        if (chargePanel == null) {
            return;
        }

        chargePanel.onTracked();
        if (chargePanel.coinView != null && chargePanel.coinView.isShown()) {
            chargePanel.coinView.reportShown();
            ChargeItem_3707 item = chargePanel.coinView.getChargeItem();
            if (item != null) {
                int leftTime = chargePanel.coinView.getRemainTime();
                sendChargeExpose(null, item.sensorsData, leftTime, true);
                sendRechargeExpose(item.rechargeSensorsData, leftTime);
            }
        }

        if (chargePanel.cardView != null && chargePanel.cardView.isShowing()) {
            chargePanel.cardView.trackExposure();
            CardInfo info = chargePanel.cardView.getData();
            if (info != null) {
                int leftTime = chargePanel.cardView.getLeftTime();
                sendChargeExpose(null, info.sensorsData, leftTime, true);
                sendRechargeExpose(info.rechargeSensorsData, leftTime);
            }
        }

        if (chargePanel.svipView != null && chargePanel.svipView.isShowing()) {
            chargePanel.svipView.trackExposure();
            StoreSvipDto info = chargePanel.svipView.getData();
            if (info != null) {
                int leftTime = chargePanel.svipView.getLeftTime();
                sendChargeExpose(info.eleSensorsData, info.sensorsData, leftTime, true);
                sendRechargeExpose(info.rechargeSensorsData, leftTime);
            }
        }
    }

    /**
     * Recharge exposure is tagged with this paragraph's view, its chapter and the chapter-end
     * source path.
     */
    private void sendRechargeExpose(String rechargeSensorsData, int leftTime) {
        ElementAnalytics.trackRechargeExposure(paragraphView, chapterInfo, leftTime, rechargeSensorsData, AnalyticsSource.CHAPTER_END.path);
    }

    /**
     * Does nothing without a panel or a bound DTO. Otherwise it merges the response into the bound
     * DTO, rebinds the panel with it and posts a redraw.
     */
    private void updatePanelData(Response_3721 response3721) {
        ChargePanel panel = chargePanel;
        if (panel == null) {
            return;
        } else if (ChargePanel.getChargeInfo(panel) == null) {
            return;
        }

        WeakReference<ChapterEndChargeParagraph> chapterEndChargeParagraphWeakReference = new WeakReference<>(this);
        ChargePanel.getChargeInfo(chargePanel).updateRefreshData(response3721);
        ChargePanel refreshedPanel = chargePanel;
        refreshedPanel.bindChargeInfo(ChargePanel.getChargeInfo(refreshedPanel));
        // The redraw is posted rather than run inline, and it holds the paragraph weakly.
        ThreadHelper.postTimeout(new Runnable() {
            @Override
            public void run() {
                ChapterEndChargeParagraph paragraph = chapterEndChargeParagraphWeakReference.get();
                if (paragraph == null) {
                    return;
                }
                paragraph.requestRedraw();
            }
        });
    }

    /**
     * Rebinds the stored offer data and redraws at once; does nothing before the first bindView.
     */
    public void reloadCharge() {
        ChargePanel panel = chargePanel;
        if (panel == null) {
            return;
        }
        panel.bindChargeInfo(chargeInfo);
        requestRedraw();
    }

    /**
     * 上报充值面板相关点位的埋点事件
     *
     * @param eleSensorsData 元素下相关的埋点数据
     * @param sensorsData    充值相关的埋点数据
     * @param leftTime       剩余时间
     * @param expose         是否为曝光
     */
    public void sendChargeExpose(String eleSensorsData, String sensorsData, int leftTime, boolean expose) {
        // Every event uses the chapter-end source path; expose separates the exposure calls from
        // reportExposure from the click and load calls made by the holder callbacks.
        String deeplinkUrl = AnalyticsSource.CHAPTER_END.path;

        ElementAnalytics.trackOperationPositionView(paragraphView, chapterInfo, leftTime, eleSensorsData, sensorsData, deeplinkUrl, expose);
    }

    /**
     * When the offer timestamp has not yet expired, posts the same refetch that a finished
     * countdown triggers; an expired or missing offer skips it.
     */
    @Override
    public void onParentAttached(ViewGroup parentContainer) {
        super.onParentAttached(parentContainer);
        TagChargeInfoDto chargeInfo = this.chargeInfo;
        if (chargeInfo == null) {
            return;
        }
        boolean expired = TimeUtils.isExpired(chargeInfo.utcDateTimeStamp);
        if (!expired) {
            WeakReference<ChapterEndChargeParagraph> chapterEndChargeParagraphWeakReference = new WeakReference<>(this);
            ThreadHelper.postTimeout(new Runnable() {
                @Override
                public void run() {
                    ChapterEndChargeParagraph paragraph = chapterEndChargeParagraphWeakReference.get();
                    if (paragraph == null) {
                        return;
                    }
                    onCountdownFinished(paragraph);
                }
            });
        }
    }

    /**
     * Returns true in this class.
     */
    protected boolean canShowCharge() {
        return true;
    }
}
