/*
 * Renders one coin-bundle item in a second style from RechargeMixingAreaVo data, whose chargeItem
 * carries the default flag. bindView fixes an 8dp corner radius, binds the layout and creates a
 * PayCoinBundleHelper. bindData feeds the charge item to that helper, and the helper also reports
 * the remaining countdown time. refreshColors applies day or night text colors and the card,
 * price-area and frame backgrounds. It runs from bindView and refreshMask and does nothing until
 * both the binding and a charge item exist.
 */
package com.tormelin.bookread.text.readfile.recharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.analytics.TrackingCallback;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.shop.RechargeMixingAreaVo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.LayoutChapterPayCoinBundleStyle2Binding;
import com.tormelin.bookread.text.readfile.PayCoinBundleAdapter;
import com.tormelin.bookread.text.readfile.PayCoinBundleHelper;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frameutil.ResUtil;

public class PayCoinBundleStyle2Holder extends PayCoinBundleAdapter.ItemHolder implements TrackingCallback {

    int cornerRadius;
    /**
     * Set at construction. Passed to the helper's big style, and in refreshColors it changes only
     * the night color of the original price.
     */
    private boolean isBig;

    public PayCoinBundleStyle2Holder(CountdownView.CountdownCallback<CustomCountDowView> countDownListener) {
        this(countDownListener, false);
    }

    public PayCoinBundleStyle2Holder(CountdownView.CountdownCallback<CustomCountDowView> countDownListener, boolean b) {
        super(countDownListener);
        isBig = b;
    }

    private LayoutChapterPayCoinBundleStyle2Binding binding;

    private void refreshColors() {
        if (binding == null) return;
        Context context = binding.getRoot().getContext();
        RechargeMixingAreaVo data = this.getData();
        if (data == null || data.chargeItem == null)
            return;
        boolean isDay = isDayMode();
        int coinTextColor = Color.parseColor(isDay ? "#333333" : "#ddffffff");
        int boundTextColor = Color.parseColor(isDay ? "#666666" : "#60ffffff");
        int freeTextColor = Color.parseColor(isDay ? "#666666" : "#4dffffff");
        //金币
        this.binding.coinTv.setTextColor(coinTextColor);
        //赠币
        this.binding.boundTv.setTextColor(boundTextColor);
        //畅读卡金额
        this.binding.freeCardTv.setTextColor(freeTextColor);
        if (isBig){
            //当前价格
            this.binding.currentPriceTv.setTextColor(Color.parseColor(isDay ? "#666666" : "#7fffffff"));
            this.binding.originPriceTv.setTextColor(Color.parseColor(isDay ? "#80666666" : "#33ffffff"));
        }else {
            //当前价格
            this.binding.currentPriceTv.setTextColor(Color.parseColor(isDay ? "#666666" : "#7fffffff"));
            this.binding.originPriceTv.setTextColor(Color.parseColor(isDay ? "#80666666" : "#60ffffff"));
        }


        // Day mode gives the card background a 1dp shadow offset, and night mode gives none.
        final int shadowOffset = isDay ? DeviceUtils.dpToPx(1) : 0;
        GradientDrawable bg = DrawableUtils.createBorderedDrawable(context,
                          Color.parseColor(isDay ? "#ccffffff" : "#1affffff"), 0, shadowOffset, cornerRadius);
        binding.bg.setBackground(bg);

        updatePriceBackground(binding, isDay, data.chargeItem.isDfault);

        helper.setDayMode(isDay);
    }

    /**
     * The price area is gray with only its bottom corners rounded, since radii run top-left,
     * top-right, bottom-right, bottom-left. The frame has 6dp corners. The default item gets a 1dp
     * accent frame. Other items get a resource-colored frame that is 1dp wide by day and 0 wide at
     * night. strokeBg is made visible in both cases.
     */
    public void updatePriceBackground(LayoutChapterPayCoinBundleStyle2Binding layoutBing, boolean isDay, boolean isDefault) {
        if (layoutBing == null) {
            return;
        }
        Context context = layoutBing.getRoot().getContext();
        float diffRadius2OuterBorder = isDefault ? DeviceUtils.dpToPx(2) : 0;

        GradientDrawable gradientDrawable = DrawableUtils.createSolidDrawable(context, Color.parseColor(isDay?"#f5f5f5":"#292929"), 0);

        float cornerRadius = this.cornerRadius;
        gradientDrawable.setCornerRadii(new float[]{0,0,0,0,cornerRadius,cornerRadius, cornerRadius, cornerRadius});

        // A transparent stroke 2dp wide on the default item and 0 wide otherwise.
        gradientDrawable.setStroke((int) diffRadius2OuterBorder, 0);
        layoutBing.priceBgView.setBackground(gradientDrawable);

        // 背景框
        if (isDefault) {
            int strokeColor = Color.parseColor(isDay ? "#fb606e" : "#723437");
            int diffRadius2Strike = DeviceUtils.dpToPx(1);
            GradientDrawable gradientDrawableStroke = DrawableUtils.createSolidDrawable(layoutBing.getRoot().getContext(), 0, DeviceUtils.dpToPx(6));
            gradientDrawableStroke.setStroke(diffRadius2Strike, strokeColor);
            layoutBing.strokeBg.setBackground(gradientDrawableStroke);
            layoutBing.strokeBg.setVisibility(View.VISIBLE);
        } else {
            int strokeColor = ResUtil.getColor(R.color.pay_coin_adapter_stroke_color);
            int diffRadius2Strike = DeviceUtils.dpToPx(isDay ? 1 : 0);
            GradientDrawable gradientDrawableStroke = DrawableUtils.createSolidDrawable(layoutBing.getRoot().getContext(), 0, DeviceUtils.dpToPx(6));
            gradientDrawableStroke.setStroke(diffRadius2Strike, strokeColor);
            layoutBing.strokeBg.setBackground(gradientDrawableStroke);
            layoutBing.strokeBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        RechargeMixingAreaVo data = this.getData();
        if (data == null || data.chargeItem == null)
            return;
        if (binding == null) return;
        // Resets the helper only when both bound data and a view exist.
        if (helper != null) helper.reset();
    }

    @Override
    public int getLeftTime() {
        if (binding == null) return 0;
        // helper is created together with binding in bindView, so it is set whenever binding is.
        return helper.getRemainingTime();
    }

    @Override
    protected void bindView(@NonNull View convertView) {
        super.bindView(convertView);
        // cornerRadius must be set before the helper and refreshColors read it.
        cornerRadius = DeviceUtils.dpToPx(8);
        binding = LayoutChapterPayCoinBundleStyle2Binding.bind(convertView);
        helper = new PayCoinBundleHelper(convertView, cornerRadius, radius);
        helper.setBigStyle(isBig);
        // On a first bind with no data yet, this returns early, and refreshMask applies the colors
        // later.
        refreshColors();
    }

    PayCoinBundleHelper helper;

    @Override
    public void refreshMask() {
        super.refreshMask();
        // Recolors for the current mode, then refreshes the helper's countdown display.
        refreshColors();
        if (helper != null) helper.refreshCountdown();
    }

    @Override
    protected void bindData(View convertView, @NonNull final RechargeMixingAreaVo data) {
        ChargeItem_3707 item3707 = data.chargeItem;
        if (item3707 == null)
            return;
        // Passes the charge item to the helper. Colors are not reapplied here.
        helper.bindItem(item3707);
        if (item3707.skinType == 0) {
            isDayMode();
        }
    }
}
