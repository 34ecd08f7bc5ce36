/*
 * Shows a recharge panel for a shop screen response and turns taps on its list rows into calls on
 * a RechargeListener. bindContent picks one third-party pay method from the response and hands it
 * to onBindPayInfo, which subclasses override to draw it. selectPayInfo later rebinds with the
 * user's choice. Row taps go through bindHolderView to the click handlers, and each handler asks
 * createPayInfo for the pay method and forwards it, with the screen's pay source, to the listener.
 * The chosen pay index lives in a static field, so every banner instance reads and writes the same
 * value.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewStub;

import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.ChargeBonus;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.Response_20002_NewShopScreen;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.beandata.shop.RechargeMixingAreaVo;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AbsRechargeBanner extends BaseChapterPanel<Response_20002_NewShopScreen> {
    /**
     * Index into payInfoList of the pay method the user chose, where -1 means none. Because it is
     * static, the choice carries over to every banner and every later bind.
     */
    public static int selectedIndex = -1;
    protected boolean isLongScreen = false;
    protected CountdownView.CountdownCallback<CustomCountDowView> countDownListener;
    protected RechargeListener listener;

    public AbsRechargeBanner(ViewStub stub, RechargeListener listener) {
        super(stub);

        int[] size = DeviceUtils.getScreenSize();
        // True when the second screen dimension is more than 1.9 times the first. For example, a
        // size of {1080, 2340} gives about 2.17 and sets it, while {1080, 1920} gives about 1.78
        // and does not.
        isLongScreen = size[1] * 1f / size[0] > 1.9f;
        this.listener = listener;
    }

    @Override
    protected void bindContent(View view, Response_20002_NewShopScreen data) {
        // Falls back to the first pay method when the stored index is -1 or out of range; for
        // example, index 5 with three methods picks index 0. A null or empty list passes null on
        // to onBindPayInfo.
        ArrayList<ThirdPayInfo> infos = data.payInfoList;
        boolean hasPayInfo = infos != null && !infos.isEmpty();
        ThirdPayInfo thirdPayInfo = null;
        if(hasPayInfo){
            if(selectedIndex > -1 && selectedIndex < infos.size()){
                thirdPayInfo = infos.get(selectedIndex);
            } else {
                thirdPayInfo = infos.get(0);
            }
        }

        onBindPayInfo(view, data, thirdPayInfo);
    }

    /**
     * Empty here; subclasses draw the pay method, which is null when the response lists none.
     */
    protected void onBindPayInfo(View view, Response_20002_NewShopScreen data, ThirdPayInfo selectPayInfo){

    }

    @Override
    protected void onDetach(View view) {

    }

    protected void postRefresh() {
        // Holding the panel only weakly lets it be collected during the one-second wait, and then
        // the posted task does nothing.
        WeakReference<AbsRechargeBanner> ref = new WeakReference<>(this);
        ThreadHelper.postDelayedOnViewIfAlive(getRootView(), new Runnable() {
            @Override
            public void run() {
                AbsRechargeBanner panel = ref.get();
                if (panel != null) {
                    panel.refresh();
                }
            }
        }, 1000L);
    }

    /**
     * Returns null here, so every click handler passes a null pay method to the listener unless a
     * subclass overrides this.
     */
    protected ThirdPayInfo createPayInfo() {
        return null;
    }

    // 根据holder的数据分发点击
    protected void bindHolderView(PayCoinBundleAdapter.ItemHolder holder){
        // A row with no data, or marked with the hidden sentinel, ignores the tap. Sentinels are
        // matched by identity, not by content.
        if(holder == null){
            return;
        }
        View itemView = holder.getItemView();
        RechargeMixingAreaVo vo = holder.getVo();

        if (vo == null || vo == PayCoinBundleAdapter.TYPE_HIDDEN) {
            return;
        }

        if (vo == PayCoinBundleAdapter.TYPE_EMPTY || vo == PayCoinBundleAdapter.TYPE_PLACEHOLDER) {
            onEmptyClick(itemView);
        } else {
            // These checks are independent, so a row that carries several items fires each
            // matching handler in this order. A plain vip item also goes through onSvipClick.
            if (vo.chargeItem != null) {
                onChargeItemClick(itemView, vo.chargeItem);
            }
            if (vo.svip != null) {
                onSvipClick(itemView, vo.svip);
            }
            if (vo.vip != null) {
                onSvipClick(itemView, vo.vip);
            }

            if(vo.newBonus != null){
                onCardClick(itemView, vo.newBonus);
            }
        }
    }

    //  上报曝光数据
    protected void reportExposure(PayCoinBundleAdapter.ItemHolder holder){
        // Unlike bindHolderView, this expects a non-null holder.
        RechargeMixingAreaVo vo = holder.getVo();
        if (vo == null) return;
        if (vo == PayCoinBundleAdapter.TYPE_HIDDEN) return;
        // 空和自己计数的不上报神策
        if (vo == PayCoinBundleAdapter.TYPE_EMPTY || vo == PayCoinBundleAdapter.TYPE_PLACEHOLDER) return;

        reportSensors(holder.getSensorsView(),vo.getRechargeSensorsData(),holder.getLeftTime(), AnalyticsSource.RECHARGE.id);
    }

    protected void onChargeItemClick(View view, ChargeItem_3707 item) {
        if(item == null){
            return;
        }
        ThirdPayInfo thirdPayInfo = createPayInfo();

        if (listener != null) {
            // The pay source falls back to an empty string when no data is bound yet.
            listener.onChargeItemRecharge(view, item, thirdPayInfo, data != null ? data.paySource : "");
        }
    }

    protected void onSvipClick(View view, StoreSvipDto store) {
        // Without screen data the tap is dropped and the listener is not called.
        Response_20002_NewShopScreen screenData = getScreen();
        if (screenData == null) return;

        ThirdPayInfo thirdPayInfo = createPayInfo();

        if (listener != null) {
            listener.onSvipRecharge(view, store, thirdPayInfo, screenData.paySource);
        }
    }

    // 空白项点击
    protected void onEmptyClick(View view) {
        if (listener != null) {
            listener.onEmptyView(view);
        }
    }

    // 卡片充值
    protected void onCardClick(View view, CardInfo item){
        // The item is passed on without a null check, unlike onChargeItemClick.
        ThirdPayInfo thirdPayInfo = createPayInfo();

        if (listener != null) {
            listener.onCardRecharge(view, item, thirdPayInfo, data != null ? data.paySource : "");
        }
    }

    // 选择不同的支付方式
    protected void selectPayInfo(ThirdPayInfo info, int position){
        // The index is stored before the data check, so the next bindContent picks this method
        // even when no screen is bound yet. The rebind that follows only updates the selected
        // state.
        selectedIndex = position;
        Response_20002_NewShopScreen sData = getScreen();
        if(sData == null){
            return;
        }

        //  这里只更新选中态
        onBindPayInfo(contentView,sData,info);
    }

    protected void reportSensors(View view,String sensorData,int leftTime,String elementId){
        if (listener != null) {
            listener.onSensorsReport(view,sensorData,leftTime,elementId);
        }
    }

    /** The shop screen the banner shows. */
    protected Response_20002_NewShopScreen getScreen() {
        return data;
    }

    public void setCountDownListener(CountdownView.CountdownCallback<CustomCountDowView> countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void setListener(RechargeListener listener) {
        this.listener = listener;
    }

    /**
     * The panels call the first names; by default each goes on to the name the pages implement
     * (PayInfoCallback.Listener and the ones below), so a page overrides only what it handles.
     */
    public interface RechargeListener extends ParagraphUpdateListener, PayInfoCallback.Listener {
        default void onChargeItemRecharge(View view,ChargeItem_3707 item, ThirdPayInfo thirdPayInfo, String paySource) {
            onChargeItemClick(view, item, thirdPayInfo, paySource);
        }

        default void onSvipRecharge(View view,StoreSvipDto store, ThirdPayInfo thirdPayInfo, String paySource) {
            onSvipClick(view, store, thirdPayInfo, paySource);
        }

        /**
         * Buying and recharging an svip both end in the same onSvipClick, just as onBuyCard and
         * onCardRecharge both end in onCardClick for cards.
         */
        default void onBuySvip(View view, StoreSvipDto store, ThirdPayInfo thirdPayInfo, String paySource) {
            onSvipClick(view, store, thirdPayInfo, paySource);
        }

        default void onBonusRecharge(View view,ChargeBonus data, ThirdPayInfo thirdPayInfo, String paySource) {
            // Bonus recharges end in onBonusClick, which does nothing by default.
            onBonusClick(view, data, thirdPayInfo, paySource);
        }

        default void onBonusClick(View view, ChargeBonus data, ThirdPayInfo thirdPayInfo, String paySource) {
        }

        default void onCardRecharge(View view, CardInfo item, ThirdPayInfo thirdPayInfo, String paySource) {
            onCardClick(view, item, thirdPayInfo, paySource);
        }

        default void onBuyCard(View view, CardInfo item, ThirdPayInfo thirdPayInfo, String paySource) {
            onCardClick(view, item, thirdPayInfo, paySource);
        }

        /** Starts the card payment. */
        default void onCardClick(View view, CardInfo item, ThirdPayInfo thirdPayInfo, String paySource) {
            // Unless a page overrides this, a card tap logs an analytics event and starts the
            // payment through RechargeActions.
            RechargeActions.handleCardRecharge(this, view, item, thirdPayInfo, paySource);
        }

        default void onTagsShown(ArrayList<String> tags) {
            // Shown tags are reported to both exposure callbacks, first onExposeItems and then
            // onPositionsExposed.
            onExposeItems(tags);
            onPositionsExposed(tags);
        }

        default void onSvipViewBind(SvipHolder holder, ThirdPayInfo thirdPayInfo, String paySource) {
            RechargeActions.handleSvipBind(this, holder, thirdPayInfo, paySource);
        }

        default void onCountdownTick(long position) {
            RechargeActions.handleCountdownTick(this, position);
        }

        default void onCountdownFinish(long position) {
            RechargeActions.handleCountdownFinish(this, position);
        }

        default void onClose() {
            onDismiss();
        }

        default void onIdsExposed(ArrayList<String> ids) {
            onExposePositions(ids);
            onPositionsExposed(ids);
        }

        default void onIdsClicked(ArrayList<String> ids) {
            // A click reports the ids through onExposeList first and then onPositionsSelected.
            onExposeList(ids);
            onPositionsSelected(ids);
        }

        default void onPositionsExposed(ArrayList<String> ids) {
        }

        default void onPositionsClicked(ArrayList<String> ids) {
        }

        default void onPositionsSelected(ArrayList<String> ids) {
        }

        // 用来神策上报数据
        default void onSensorsReport(View view,String sensorData,int leftTime,String elementId) {
            // One sensors report fans out to onRechargeExposed first and then to onExposure.
            onRechargeExposed(view, sensorData, leftTime, elementId);
            onExposure(view, sensorData, leftTime, elementId);
        }

        default void onExposure(View view, String sensorData, int leftTime, String elementId) {
        }

        // 空白项点击
        default void onEmptyView(View view) {
            // A tap on an empty row is routed to onMoreClick.
            onMoreClick(view);
        }

        /** The panel's content or size changed. */
        default void onStateChanged() {
        }

        /**
         * Runs onPanelChanged before onStateChanged, so a page that overrides both sees the panel
         * change first.
         */
        @Override
        default void notifyParagraph() {
            onPanelChanged();
            onStateChanged();
        }

        /** A list of the panel stopped scrolling. */
        default void onScrollIdle() {
            // Scroll idle and display area changes both go through notifyParagraph, so overriding
            // it changes all three paths.
            notifyParagraph();
        }

        /** The shown area of the panel changed, so the page lays it out again. */
        default void notifyDisplayArea() {
            notifyParagraph();
        }
    }
}
