/*
 * Binds one row of the chapter pay list that sells an SVIP plan, taken from the svip StoreSvipDto
 * of a RechargeMixingAreaVo. It uses the same price panel, default-state frame and top-corner
 * countdown as MixCardHolder, but with a gradient title and an SVIP subtitle. bindItemView builds
 * the binding, priceHelper, countdownHelper and cornerRadius, then themes the row. bindData sets
 * the default frame, countdown and prices and rescales the panel through
 * MixCardHolder.scalePriceTextSizes. onReloadData reapplies the colors and title, onShown applies
 * the SVIP discount once the row is visible, and setDiscountVisible redraws the price with the
 * discount shown.
 */
package com.tormelin.bookread.text.readfile.recharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.ActivityResolver;
import com.tormelin.beandata.response.LimitTimePopVo;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.shop.RechargeMixingAreaVo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.bundle.BundleViewHelper;
import com.tormelin.bookread.databinding.LayoutChapterPayMixVipBinding;
import com.tormelin.bookread.databinding.LayoutChargeMixItemPriceBinding;
import com.tormelin.bookread.text.readfile.PayCoinBundleAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.common.CountDownHelper;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frameutil.ResUtil;
import com.tormelin.pay.PriceTextHelper;
import com.tormelin.recharge.DiscountPopCallBack;
import com.tormelin.recharge.RechargeDiscountHelper;
import com.tormelin.recharge.RechargePriceView;
import com.tormelin.tracking.TrackingUtils;
import com.tormelin.widgets.RollingTextView;

/**
 * layout: layout_chapter_pay_mix_vip
 */
public class MixVipHolder extends PayCoinBundleAdapter.ItemHolder implements DiscountPopCallBack, RollingTextView.ScrollEndCallBack {
    LayoutChapterPayMixVipBinding binding;
    private ChargeTopCornerHolder countdownHelper;
    private RechargePriceView priceHelper;

    Rect bounds = new Rect(0, 0, DeviceUtils.dpToPx(15), DeviceUtils.dpToPx(15));
    int cornerRadius;

    public MixVipHolder(CountdownView.CountdownCallback<CustomCountDowView> countdownListener) {
        super(countdownListener);
    }

    private void bindSvip(StoreSvipDto data) {
        this.refreshSvip(data, false, false);
    }

    /**
     * Does no null checks of its own: callers pass non-null data, and priceHelper must already
     * exist from bindItemView.
     */
    private void refreshSvip(StoreSvipDto data, boolean discountVisible, boolean isPreferential) {
        priceHelper.bindStoreSvip(data, discountVisible, isPreferential, this);
    }

    private void refreshSvipTitle() {
        RechargeMixingAreaVo rechargeData = getData();
        if(rechargeData == null || data.svip == null) {
            return;
        }

        if(binding == null) {
            return;
        }

        // The title puts the day or night SVIP icon next to svipChargeData.title.
        StoreSvipDto svipChargeData = rechargeData.svip;

        boolean isDay = isDayMode();

        CharSequence title = PriceSpanUtils.buildTitleWithIcon(svipChargeData.title, 0, ResUtil.getDrawable(isDay ? R.drawable.icon_svip_half_screen : R.drawable.icon_svip_half_screen_night), false, false, true);
        binding.title.setText(title);

        Context context = getContext();

        CharSequence subTitle = PriceTextHelper.getSvipSubTitleText(svipChargeData);
        int subTitleColor = Color.parseColor(isDay ? "#824303" : "#61ffde9d");
        binding.subTitle.setTextColor(subTitleColor);
        // toString() turns the helper's subtitle into a plain String, which drops any spans it
        // had, and it is then rebuilt as text in the single subtitle color.
        subTitle = PriceSpanUtils.buildColoredText(context, subTitle.toString(), subTitleColor, false, false, 0);
        binding.subTitle.setText(subTitle);
    }

    private void applyTheme() {
        if(binding == null) {
            return;
        }

        boolean isDay = isDayMode();
        Context context = getContext();

        // Start svip标题
        int[] ht = new int[]{Color.parseColor("#ba8544"), Color.parseColor("#824303")};
        int[] dt = new int[]{Color.parseColor("#dec57e36"), Color.parseColor("#dec57e36")};

        binding.title.setTextColors(isDay ? ht : dt);
        //end svip标题

        LayoutChargeMixItemPriceBinding panelBuy = binding.panelBuy;
        GradientDrawable buyBackground = DrawableUtils.createRectDrawable(context, Color.parseColor(isDay ? "#f5f5f5" : "#292929"), 0);

        // Pairs are top-left, top-right, bottom-right and bottom-left, so only the bottom corners
        // of the price panel are rounded.
        buyBackground.setCornerRadii(new float[]{0, 0,
                0, 0,
                cornerRadius,cornerRadius,
                cornerRadius, cornerRadius});
        panelBuy.getRoot().setBackground(buyBackground);

        int defaultPriceColor = Color.parseColor(isDay ? "#666666" : "#939393");
        panelBuy.action.setTextColor(defaultPriceColor);
        panelBuy.suffix.setTextColor(defaultPriceColor);
        panelBuy.origin.setTextColor(Color.parseColor(isDay ? "#adadad" : "#535353"));

        // 默认选中边框背景
        BundleViewHelper.applyDefaultStateStyle(binding.stateDefault, cornerRadius, isDay);

        GradientDrawable background = DrawableUtils.createStrokeRectDrawable(context, Color.parseColor(isDay ? "#ccffffff" : "#1affffff"),
                isDay ? ResUtil.getColor(R.color.pay_coin_adapter_stroke_color) : 0, isDay ? DeviceUtils.dpToPx(1) : 0, cornerRadius);
        binding.getRoot().setBackground(background);
    }

    @Nullable
    @Override
    public View createPopView(LimitTimePopVo popVo) {
        RechargeMixingAreaVo rechargeData = getData();
        StoreSvipDto discountData = rechargeData == null ? null : rechargeData.svip;
        if (discountData == null)
            return null;

        // Compares references: the price button anchors the popup only when popVo is this plan's
        // own LimitTimePopVo, and every other popup gets null.
        if (discountData.getLimitPop() != popVo)
            return null;

        return binding.panelBuy.action;
    }

    @Override
    public void onShown() {
        super.onShown();
        RechargeMixingAreaVo rechargeData = getData();
        if (rechargeData == null || rechargeData.svip == null)
            return;

        if(countdownHelper == null)
            return;

        // The discount is applied and the countdown tracked only when TrackingUtils reports the
        // row shown at rate 60, but onExposed runs whenever the earlier checks pass.
        if (TrackingUtils.isViewShownAtRate(getItemView(), true, 60)) {
            CountDownHelper.applySvipDiscount(rechargeData.svip, rechargeDiscountHelper, this);
            CountDownHelper.trackCountDown( rechargeData.svip, countdownHelper.getCountDownView());
        }
        countdownHelper.onExposed();
    }

    @Override
    public int getLeftTime() {
        // Returns 0 until bindItemView has created the countdown holder.
        return countdownHelper == null ? 0 : countdownHelper.getLeftTime();
    }

    @Override
    protected void bindItemView(@NonNull View itemView) {
        super.bindItemView(itemView);
        Context context = itemView.getContext();

        binding = LayoutChapterPayMixVipBinding.bind(itemView);
        // Created once and reused across rebinding; it must exist before the RechargePriceView
        // below, which takes it.
        if(rechargeDiscountHelper == null)
            rechargeDiscountHelper = RechargeDiscountHelper.create(ActivityResolver.getActivity(getItemView()));

        LayoutChargeMixItemPriceBinding panelBuy = binding.panelBuy;
        priceHelper = new RechargePriceView(rechargeDiscountHelper, null, panelBuy.action, panelBuy.origin, panelBuy.suffix);

        // Sets the field for applyTheme and a local copy for the frame and countdown setup below.
        int cornerRadius = this.cornerRadius = DeviceUtils.dpToPx(8);
        BundleViewHelper.initDefaultState(binding.stateDefault, cornerRadius);

        panelBuy.origin.getPaint().setStrikeThruText(true);

        countdownHelper = new ChargeTopCornerHolder(binding.topGroup, countdownListener, cornerRadius);

        panelBuy.action.setScrollEndCallBack(this);
        panelBuy.getRoot().getLayoutParams().height = DeviceUtils.dpToPx(24);

        {
            float textSize = ResUtil.getDimension(R.dimen.text_size_13);
            binding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        {
            float textSize = ResUtil.getDimension(R.dimen.text_size_12);
            panelBuy.action.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            panelBuy.origin.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(R.dimen.text_size_8));
        }

        // Runs last, after cornerRadius and the views it colors are ready.
        applyTheme();
    }

    @Override
    public void onRecycle() {
    }

    @Override
    public void onReloadData() {
        super.onReloadData();

        if (countdownHelper != null)
            countdownHelper.refreshStyle();

        applyTheme();

        refreshSvipTitle();
    }

    @Override
    public boolean isShowing() {
        RechargeMixingAreaVo vo = getData();
        // Reports showing only when the SVIP plan is the default choice.
        return vo != null && vo.svip != null && vo.svip.isDefault;
    }

    @Override
    public void setDiscountVisible(boolean discountVisible) {
        RechargeMixingAreaVo vo = getData();
        StoreSvipDto data = vo == null ? null : vo.svip;
        if (data == null)
            return;

        // Clears the plan's limit popup first; the argument goes to isPreferential, while the
        // discount itself is always shown.
        data.clearLimitPop();
        refreshSvip(data, true, discountVisible);
    }

    @Override
    protected void bindData(View row, RechargeMixingAreaVo vo) {
        StoreSvipDto svipChargeData = vo.svip;
        if (svipChargeData == null)
            return;

        binding.stateDefault.setVisibility(svipChargeData.isDefault ? View.VISIBLE : View.GONE);

        if (countdownHelper != null)
            countdownHelper.bind(svipChargeData);

        // Binds the price before the title, and rescales the panel last so the sizes set in
        // bindItemView are overridden.
        bindSvip(svipChargeData);
        refreshSvipTitle();
        MixCardHolder.scalePriceTextSizes(binding.panelBuy);
    }
}
