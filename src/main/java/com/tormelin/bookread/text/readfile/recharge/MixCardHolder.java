/*
 * Binds one row of the chapter pay list that sells a coin bundle, taken from the newBonus CardInfo
 * of a RechargeMixingAreaVo. The row shows an immediate-coins line, an optional gift line, a bonus
 * subtitle, a default-selection frame, a top-corner countdown and a price panel. bindItemView must
 * run first, because it creates the view binding, priceHelper, countdownHelper and the pixel sizes
 * that the other methods read. bindData fills text and visibility, passes the prices to
 * priceHelper and rescales the price panel. onReloadData reapplies the day or night colors,
 * onShown applies a discount and tracks the countdown, and setDiscountVisible redraws the price
 * with the discount.
 */
package com.tormelin.bookread.text.readfile.recharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tormelin.ActivityResolver;
import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.LimitTimePopVo;
import com.tormelin.beandata.shop.RechargeMixingAreaVo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.bundle.BundleViewHelper;
import com.tormelin.bookread.databinding.LayoutChapterPayMixCardBinding;
import com.tormelin.bookread.databinding.LayoutChargeMixItemPriceBinding;
import com.tormelin.bookread.text.readfile.PayCoinBundleAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.PageProvider;
import com.tormelin.common.CountDownHelper;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frameutil.AmountTextUtil;
import com.tormelin.frameutil.ResUtil;
import com.tormelin.recharge.DiscountPopCallBack;
import com.tormelin.recharge.RechargeDiscountHelper;
import com.tormelin.recharge.RechargePriceView;
import com.tormelin.tracking.TrackingUtils;
import com.tormelin.widgets.RollingTextView;

import util.StringUtils;

/**
 * layout: layout_chapter_pay_mix_card
 */
public class MixCardHolder extends PayCoinBundleAdapter.ItemHolder implements DiscountPopCallBack, RollingTextView.ScrollEndCallBack {
    private LayoutChapterPayMixCardBinding binding;
    /**
     * Top-corner countdown for the card, built in bindItemView from binding.topGroup; while it is
     * null, onShown does nothing.
     */
    private ChargeTopCornerHolder countdownHelper;
    private RechargePriceView priceHelper;
    /**
     * 9dp square passed to BundleViewHelper.bindBonusSubTitle; set in bindItemView, so it stays
     * null until then.
     */
    Rect bounds;
    /**
     * 8dp radius shared by the card and price-panel backgrounds, the default-state frame and the
     * countdown corner; applyTheme reads it, so it must be set before applyTheme runs.
     */
    int cornerRadius;

    public MixCardHolder(CountdownView.CountdownCallback<CustomCountDowView> countdownListener) {
        super(countdownListener);
    }

    /**
     * 屏幕比较窄的时候,缩小一些字体大小的比例
     */
    public static void scalePriceTextSizes(LayoutChargeMixItemPriceBinding panelBuy){
        // Resets the base sizes of 8, 10 and 12 sp before scaling, so a second call on the same
        // panel starts from the base sizes and does not shrink an already scaled size.
        View view = panelBuy.getRoot();
        Context context = view.getContext();
        panelBuy.origin.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.spToPx(context, 8));
        panelBuy.suffix.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.spToPx(context, 10));
        panelBuy.action.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.spToPx(context, 12));

        // Scale stays 1 above 158dp, is 0.7 at or below 145dp, and is linear in between. Example:
        // if the bounds come out as 290 and 316 px and the width is 303 px, scale = 0.7 + 0.3 * 13
        // / 26 = 0.85, so the action text becomes 10.2 sp.
        int width = PageProvider.getViewWidth(view);
        float scale = 1;
        int maxWidth = DeviceUtils.dpToPx(158);
        int minWidth = DeviceUtils.dpToPx(145);
        if (width <= maxWidth){
            if (width>minWidth){
                // 字体缩小到70%
                scale = 0.7f + 0.3f *  (width - minWidth)/ (maxWidth - minWidth);
            }else{
                scale = 0.7f;
            }
        }

        // At scale 1 the base sizes set above are left unchanged.
        if (scale < 1){
            panelBuy.origin.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.spToPx(context, 8 * scale));
            panelBuy.suffix.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.spToPx(context, 10 * scale));
            panelBuy.action.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.spToPx(context, 12 * scale));
        }
    }

    private void bindCard(CardInfo data) {
        // An ordinary bind draws the price with the discount hidden and not preferential.
        this.refreshCard(data, false, false);
    }

    private void refreshCard(CardInfo data, boolean discountVisible, boolean isPreferential) {
        if (data == null)
            return;

        // binding and priceHelper are both created in bindItemView, so this check also keeps
        // priceHelper from being used before it exists.
        if (binding == null)
            return;

        // Passes this holder as the RechargePriceView callback, as MixVipHolder does.
        priceHelper.bindCardInfo(data, discountVisible, isPreferential, this);
    }

    private void refreshBonusSubTitle() {
        RechargeMixingAreaVo rechargeData = getData();
        if (rechargeData == null || rechargeData.newBonus == null)
            return;

        if (binding == null)
            return;

        boolean isDay = isDayMode();

        BundleViewHelper.bindBonusSubTitle(data.newBonus, binding.subTitle, bounds, isDay);
    }

    private void applyTheme() {
        if (binding == null)
            return;

        Context context = getContext();
        boolean isDay = isDayMode();

        // start 优惠金币标题
        binding.iconOnceMoney.setImageResource(isDay ? R.drawable.icon_chapter_pay_coin : R.drawable.icon_chapter_pay_coin_night);
        binding.iconOnceGift.setImageResource(isDay ? R.drawable.icon_chapter_pay_gift : R.drawable.icon_chapter_pay_gift_night);

        // Night mode uses a fixed translucent white instead of the uniform_text_1 resource color.
        int textColor = isDay ? ResUtil.getColor(R.color.uniform_text_1) : Color.parseColor("#ddffffff");
        binding.txtOnceMoney.setTextColor(textColor);
        binding.txtOnceGift.setTextColor(textColor);

        binding.dividerGift.setImageDrawable(ResUtil.getTintedDrawable(Color.parseColor(isDay ? "#80333333" : "#60ffffff"), R.drawable.icon_pay_sub_add_1));
        binding.subTitle.setTextColor(Color.parseColor(isDay ? "#666666" : "#60ffffff"));

        LayoutChargeMixItemPriceBinding panelBuy = binding.panelBuy;

        GradientDrawable buyBackground = DrawableUtils.createRectDrawable(context, Color.parseColor(isDay ? "#f5f5f5" : "#292929"), 0);
        // GradientDrawable takes x/y pairs for top-left, top-right, bottom-right and bottom-left,
        // so only the bottom corners of the price panel are rounded to match the card's bottom
        // edge.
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
        BundleViewHelper.applyDefaultStateStyle( binding.stateDefault, cornerRadius, isDay);

        // In night mode the stroke color and width are both 0, so only day mode draws a 1dp
        // border.
        GradientDrawable background = DrawableUtils.createStrokeRectDrawable(context, Color.parseColor(isDay ? "#ccffffff" : "#1affffff"),
                isDay ? ResUtil.getColor(R.color.pay_coin_adapter_stroke_color) : 0, isDay ? DeviceUtils.dpToPx(1) : 0, cornerRadius);
        binding.getRoot().setBackground(background);
    }

    @Override
    public View createPopView(LimitTimePopVo popVo) {
        if (binding == null)
            return null;

        RechargeMixingAreaVo rechargeData = getData();
        CardInfo discountData = rechargeData == null ? null : rechargeData.newBonus;
        if (discountData == null)
            return null;

        // Compares references, so the price button is returned as the popup anchor only for the
        // card's own LimitTimePopVo instance; any other popup gets null.
        if (discountData.getLimitPop() != popVo)
            return null;

        return binding.panelBuy.action;
    }

    @Override
    public void onShown() {
        super.onShown();
        RechargeMixingAreaVo rechargeData = getData();
        if (rechargeData == null || rechargeData.newBonus == null)
            return;

        if (countdownHelper == null)
            return;

        // The discount is applied and the countdown tracked only when TrackingUtils reports the
        // item view shown at rate 60, but onExposed runs whenever the data and countdownHelper
        // checks pass.
        if (TrackingUtils.isViewShownAtRate(getItemView(), true, 60)) {
            CountDownHelper.applyCardDiscount(rechargeData.newBonus, rechargeDiscountHelper, this);
            CountDownHelper.trackCountDown(rechargeData.newBonus, countdownHelper.getCountDownView());
        }
        countdownHelper.onExposed();
    }

    @Override
    protected void bindItemView(@NonNull View itemView) {
        super.bindItemView(itemView);

        // Created once per holder and kept across rebinding; it must exist before the
        // RechargePriceView below, which takes it.
        if (rechargeDiscountHelper == null)
            rechargeDiscountHelper = RechargeDiscountHelper.create(ActivityResolver.getActivity(getItemView()));

        binding = LayoutChapterPayMixCardBinding.bind(itemView);
        LayoutChargeMixItemPriceBinding panelBuy = binding.panelBuy;
        priceHelper = new RechargePriceView(rechargeDiscountHelper, null, panelBuy.action, panelBuy.origin, panelBuy.suffix);

        bounds = new Rect(0, 0, DeviceUtils.dpToPx(9), DeviceUtils.dpToPx(9));
        cornerRadius = DeviceUtils.dpToPx(8);

        // Strikes through the original price shown in the origin view.
        panelBuy.origin.getPaint().setStrikeThruText(true);

        countdownHelper = new ChargeTopCornerHolder(binding.topGroup, countdownListener, cornerRadius);

        panelBuy.action.setScrollEndCallBack(this);
        // Fixes the price panel height at 24dp regardless of the layout file.
        panelBuy.getRoot().getLayoutParams().height = DeviceUtils.dpToPx(24);

        // Called after cornerRadius is set, because the backgrounds and default frame use it.
        applyTheme();

        {
            ViewGroup.LayoutParams vl = binding.iconOnceMoney.getLayoutParams();
            vl.width = vl.height = DeviceUtils.dpToPx(15);
        }
        {
            ViewGroup.LayoutParams vl = binding.iconOnceGift.getLayoutParams();
            vl.width = vl.height = DeviceUtils.dpToPx(14);
        }
        {
            ViewGroup.LayoutParams vl = binding.dividerGift.getLayoutParams();
            vl.width = vl.height = DeviceUtils.dpToPx(7);
        }

        // These sizes come from dimension resources; bindData later calls scalePriceTextSizes,
        // which overrides the origin and action sizes with sp values.
        binding.txtOnceMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(R.dimen.text_size_14));
        binding.txtOnceGift.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(R.dimen.text_size_14));
        binding.subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(R.dimen.text_size_9));
        {
            float textSize = ResUtil.getDimension(R.dimen.text_size_12);
            panelBuy.action.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            panelBuy.origin.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(R.dimen.text_size_8));
        }
    }

    @Override
    public void onRecycle() {
    }

    @Override
    public void onReloadData() {
        super.onReloadData();

        // Day or night may have changed, so the countdown style, colors and subtitle icon are all
        // redrawn.
        if (countdownHelper != null)
            countdownHelper.refreshStyle();

        applyTheme();

        refreshBonusSubTitle();
    }

    @Override
    public boolean isShowing() {
        RechargeMixingAreaVo vo = getData();
        // Reports showing only for the bundle marked as default.
        return vo != null && vo.newBonus != null && vo.newBonus.isDefault;
    }

    @Override
    public void setDiscountVisible(boolean discountVisible) {
        RechargeMixingAreaVo vo = getData();
        CardInfo data = vo == null ? null : vo.newBonus;
        if (data == null)
            return;

        // Clears the card's limit popup before redrawing; the argument is passed as isPreferential
        // while the discount is always shown.
        data.clearLimitPop();

        refreshCard(data, true, discountVisible);
    }

    @Override
    protected void bindData(View row, RechargeMixingAreaVo vo) {
        CardInfo data = vo.newBonus;
        if (data == null)
            return;

        if (binding == null)
            return;

        binding.txtOnceMoney.setText(AmountTextUtil.format(data.atOnceGetMoney, data.atOnceGetMoneyStr));

        // The gift line shows when either the number or the string is present. For example,
        // atOnceGetGift 0 with an empty atOnceGetGiftStr hides the whole group.
        boolean showGift = data.atOnceGetGift > 0 || !StringUtils.isEmpty(data.atOnceGetGiftStr);
        binding.groupOnceGift.setVisibility(showGift ? View.VISIBLE : View.GONE);
        // The tip is hidden first, so a reused row whose new data has no gift does not keep an old
        // visible tip.
        binding.iconGiftTip.setVisibility(View.GONE);
        if (showGift) {
            binding.txtOnceGift.setText(AmountTextUtil.format(data.atOnceGetGift, data.atOnceGetGiftStr));
            binding.iconGiftTip.setVisibility(data.tipNewStyle ? View.VISIBLE : View.GONE);
        }

        binding.stateDefault.setVisibility(data.isDefault ? View.VISIBLE : View.GONE);

        if (countdownHelper != null)
            countdownHelper.bind(data);

        // Prices are bound before the panel is rescaled, and the scaling runs last so it overrides
        // the text sizes set in bindItemView.
        bindCard(data);
        refreshBonusSubTitle();
        MixCardHolder.scalePriceTextSizes(binding.panelBuy);
    }

}
