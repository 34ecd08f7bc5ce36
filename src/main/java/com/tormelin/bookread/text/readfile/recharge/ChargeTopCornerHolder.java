/*
 * Shows a badge in the corner of a recharge item. It combines a limited-time countdown, a VIP
 * discount percent, a tip or straight-down price, a seal icon and a special corner label, each
 * shown only when its data is present. Once the view is inflated, bindView builds rounded
 * backgrounds from bgRadius and attachLeft and registers this holder for one-second ticks.
 * bindData then decides which parts show and reshapes the shared time background. Ticks are
 * forwarded to the caller's listener, and finish is forwarded only while the activity is still
 * limited-time active.
 */
package com.tormelin.bookread.text.readfile.recharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenberen.pay.base.LocalPriceDataCheckHelper;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.StraightDownDto;
import com.tormelin.beandata.response.ThirdSealVo;
import com.tormelin.beandata.response.active.IActive;
import com.tormelin.beandata.response.active.IActive2;
import com.tormelin.beandata.response.active.TopGroupData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.LayoutChargeTopCornerBinding;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.common.CountDownHelper;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.inflate.AsyncItemHolder;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frameutil.ResUtil;
import com.tormelin.localprice.LocalPriceHelper;
import imageloader.ImageLoader;

public class ChargeTopCornerHolder extends AsyncItemHolder<TopGroupData> implements CountdownView.CountdownCallback<CustomCountDowView> {

    /**
     * timeBg backs both the countdown and the special-corner label, so changing its radii or color
     * affects both.
     */
    private GradientDrawable cornerBg, timeBg;
    private LayoutChargeTopCornerBinding binding;
    private final CountdownView.CountdownCallback<CustomCountDowView> countDownListener;
    /**
     * Read by bindData. showPercent false hides the percent, and showCountDown false hides the
     * countdown without binding it.
     */
    private boolean showPercent = true;
    private boolean showCountDown = true;
    private final int bgRadius;
    private Drawable nightMask = null;
    /**
     * Colors used by bindView. setColors called before binding changes these values, and called
     * after binding it recolors the drawables.
     */
    private int bgColor = Color.parseColor("#fb606e");
    private int timeBgColor = Color.parseColor("#f04445");
    float[] maskRadii;
    float[] cornerRadii;
    float[] timeRadii;
    /**
     * True rounds the badge's top-left and bottom-right corners and the countdown's top-left
     * corner. False rounds top-right and bottom-left, and bottom-left for the countdown.
     */
    private final boolean attachLeft;

    public ChargeTopCornerHolder(AsyncViewStub asyncViewStub, CountdownView.CountdownCallback<CustomCountDowView> countDownListener, int bgRadius) {
        this(asyncViewStub, countDownListener, bgRadius, false);
    }

    public ChargeTopCornerHolder(AsyncViewStub asyncViewStub, CountdownView.CountdownCallback<CustomCountDowView> countDownListener, int bgRadius, boolean attachLeft) {
        super(asyncViewStub);
        this.countDownListener = countDownListener;
        this.bgRadius = bgRadius;
        this.attachLeft = attachLeft;
        initView();
    }

    /**
     * Returns an empty string for a null dto or for data that is not a ChargeItem_3707. Otherwise
     * it builds a localized price string from downTip, the item id, code and a derived discount.
     */
    private String formatStraightDownPrice(StraightDownDto straightDownDto) {
        if (straightDownDto == null) return "";
        String prettyFormat = "";
        TopGroupData data = getData();
        if (data instanceof ChargeItem_3707) {
            ChargeItem_3707 item_3707 = (ChargeItem_3707) data;
            float discount = 0;
            float pp = item_3707.getActualPriceYuan();
            // An actual price of 0 leaves discount at 0 and avoids dividing by zero.
            if (pp != 0) {
                discount = item_3707.straightDown.downOriginalPriceFloat / pp;
            }
            // Example: original 10 and actual 8 give 1.25, then 0.25, then -0.25. A ratio of 0.8
            // is only negated to -0.8, so any nonzero discount passed on is negative.
            if (discount > 1) {
                discount = discount - 1;
            }
            if (discount > 0) {
                discount = -discount;
            }
            prettyFormat = LocalPriceHelper.INSTANCE.getPriceText(straightDownDto.downTip, LocalPriceDataCheckHelper.INSTANCE.getGoogleItemId(item_3707), item_3707.code, discount);
        }
        return prettyFormat;
    }

    @Override
    public void onFinish(CustomCountDowView view) {
        // Finish is forwarded only while CountDownHelper still reports the activity as
        // limited-time active.
        if (CountDownHelper.isLimitTimeActive(getData().getActiveData2())) {
            if (countDownListener != null)
                countDownListener.onFinish(view);
        }
    }

    @Override
    public void onTick(CustomCountDowView view, long ms) {
        if (countDownListener != null) {
            countDownListener.onTick(view, ms);
        }
    }

    public void setShowCountDown(boolean b) {
        this.showCountDown = b;
    }

    public void setShowPercent(boolean b) {
        this.showPercent = b;
    }

    public void applyOrangeStyle() {
        setColors(Color.parseColor("#ff9233"), Color.parseColor("#ff851a"));
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        // The countdown and the special corner never show together, and the countdown wins.
        if (showCountDown &&
                binding.countDown.getVisibility() == View.VISIBLE) {
            binding.specialCorner.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLeftTime() {
        if (binding == null) {
            return 0;
        }
        // A hidden countdown reports no time left.
        if (binding.countDown.getVisibility() != View.VISIBLE) {
            return 0;
        }
        return binding.countDown.getLeftTime();
    }


    @Override
    protected void bindView(@NonNull View convertView) {
        binding = LayoutChargeTopCornerBinding.bind(convertView);
        Context context = convertView.getContext();
        // Radii run as x,y pairs for top-left, top-right, bottom-right and bottom-left. maskRadii
        // also shapes the night mask so it matches the badge.
        maskRadii = attachLeft ? new float[]{bgRadius, bgRadius, 0, 0, bgRadius, bgRadius, 0, 0} :
                new float[]{0, 0, bgRadius, bgRadius, 0, 0, bgRadius, bgRadius};
        cornerBg = DrawableUtils.createRoundedDrawable(context, bgColor, 0, 0, maskRadii);

        cornerRadii = attachLeft ? new float[]{bgRadius, bgRadius, 0, 0, bgRadius, bgRadius, 0, 0} :
                new float[]{0, 0, bgRadius, bgRadius, 0, 0, bgRadius, bgRadius};
        // Countdown shape used when other content shares the badge: only one rounded corner, on
        // the side set by attachLeft.
        timeRadii = attachLeft ? new float[]{bgRadius, bgRadius, 0, 0, 0, 0, 0, 0} :
                new float[]{0, 0, 0, 0, 0, 0, bgRadius, bgRadius};

        int padding = DeviceUtils.dpToPx(1.0f);
        binding.countDown.setWordPadding(padding, padding);
        binding.countDown.setWidthFixed();
        binding.countDown.setDayPadding(padding, DeviceUtils.dpToPx(1.0f) + padding);
        binding.countDown.setTimeBgColor(timeBgColor);
        timeBg = DrawableUtils.createRoundedDrawable(context, timeBgColor, 0, 0, cornerRadii);
        binding.countDown.setBackground(timeBg);
        binding.getRoot().setBackground(cornerBg);
        // This holder receives ticks every 1000 ms and forwards them to countDownListener.
        binding.countDown.setTickListener(1000, this);
    }

    @Override
    protected void refreshMask() {
        super.refreshMask();
        if (binding == null) return;
        boolean isDay = isDayMode();
        View root = getContentView();
        if (root == null) return;
        Context context = root.getContext();
        if (isDay) {
            root.setForeground(null);
        } else {
            // The night mask is created once and reused. Day mode removes the foreground.
            if (nightMask == null) {
                nightMask = DrawableUtils.createRoundedDrawable(context, ResUtil.getColor(R.color.color_night_mask), 0, 0, maskRadii);
            }
            root.setForeground(nightMask);
        }

    }

    @Override
    protected void bindData(View convertView, @NonNull final TopGroupData data) {
        IActive2 activeData2 = data.getActiveData2();
        if (showCountDown) {
            CountDownHelper.bindActiveCountDown(activeData2, binding.countDown);
        } else {
            binding.countDown.setVisibility(View.GONE);
        }

        // The visibility set just above is how the rest of this method learns whether a countdown
        // is shown.
        boolean isCountDown = binding.countDown.getVisibility() == View.VISIBLE;
        String cornerTxt = data.getCorner();
        IActive activeData = activeData2 == null ? null : activeData2.getActiveData();
        // Corner text is used only when there is no activity or its remaining time is not
        // positive.
        boolean isCorner = (activeData == null || activeData.getActLeftTime() <= 0) && !StringUtil.isEmpty(cornerTxt);

        ThirdSealVo sealData = data.getSealData();
        // Both seal text and icon must be non-empty.
        boolean isSealData = sealData != null && !TextUtils.isEmpty(sealData.thirdSealText) && !TextUtils.isEmpty(sealData.thirdSealIcon);
        String percent = data.getPercent();
        boolean isVipDiscount = !StringUtil.isEmpty(percent) && showPercent;

        StraightDownDto straightDownDto = data.getStraightDown();
        boolean isTipNewStyle = data.isTipNewStyle();

        boolean isStraightDown = straightDownDto != null && !StringUtil.isEmpty(straightDownDto.downTip);
        String tip = data.getTipStr();
        // A straight-down tip replaces the plain tip. If formatting returns an empty string, the
        // tip is hidden.
        if (isStraightDown) {
            tip = formatStraightDownPrice(straightDownDto);
        }
        boolean isTip = !StringUtil.isEmpty(tip);


        boolean visible = isCorner || isSealData || isVipDiscount || isTip;
        // The badge shows if a countdown or any of the four content parts is present.
        binding.getRoot().setVisibility(visible || isCountDown ? View.VISIBLE : View.GONE);
        // Hidden first, then shown again by the percent or tip branch when isTipNewStyle is set.
        binding.iconPercentTip.setVisibility(View.GONE);
        if (visible || isCountDown) {
            binding.percent.setVisibility(isVipDiscount ? View.VISIBLE : View.GONE);
            if (isVipDiscount) {
                binding.iconPercentTip.setVisibility(isTipNewStyle ? View.VISIBLE : View.GONE);
                binding.percent.setTextColor(isTipNewStyle ? Color.parseColor("#fffd20") : Color.WHITE);
                binding.percent.setText(percent);
            }
            binding.tip.setVisibility(isTip ? View.VISIBLE : View.GONE);
            if (isTip) {
                binding.iconPercentTip.setVisibility(isTipNewStyle ? View.VISIBLE : View.GONE);
                binding.tip.setTextColor(isStraightDown ? Color.parseColor("#fffd20") : Color.WHITE);
                binding.tip.setText(tip);
            }
            binding.iconSeal.setVisibility(isSealData ? View.VISIBLE : View.GONE);
            if (isSealData) {
                ImageLoader.getInstance().pullForImageView(sealData.thirdSealIcon, binding.iconSeal);
            }
            binding.specialCorner.setVisibility(isCorner ? View.VISIBLE : View.GONE);
            if (isCorner) {
                binding.specialCorner.setText(cornerTxt);
                // A label with no other content gets no background. Otherwise it shares timeBg
                // with the countdown.
                if (!isSealData && !isTip && !isVipDiscount) {
                    binding.specialCorner.setBackground(null);
                } else {
                    binding.specialCorner.setBackground(timeBg);
                }
            }
            // With other content, the countdown background rounds one corner and the badge gains
            // 4dp right padding. Alone, the countdown takes the badge's two-corner shape.
            timeBg.setCornerRadii(visible ? timeRadii : cornerRadii);
            binding.getRoot().setPadding(0, 0, DeviceUtils.dpToPx(visible ?  4 : 0), 0);
        }
    }

    public void setColors(int bgColor, final int timeBgColor) {
        if (cornerBg != null) cornerBg.setColor(bgColor);
        if (timeBg != null) timeBg.setColor(timeBgColor);
        this.bgColor = bgColor;
        this.timeBgColor = timeBgColor;
    }

    /**
     * Null until bindView has run.
     */
    public CustomCountDowView getCountDownView() {
        return binding == null ? null : binding.countDown;
    }
}
