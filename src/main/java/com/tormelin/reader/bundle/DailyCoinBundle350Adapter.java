/*
 * Lays out daily coin bundle cards in a RecyclerView, one CardInfo per row. The adapter builds
 * each DailyCoinViewHolder and wires the item click and countdown listeners once, when the holder
 * is created. On every bind it tags the click area and the extra rewards area with the card.
 * Binding runs applyColorStyle first, which picks a palette from the card's colorStyle. It then
 * fills the amounts, toggles the at-once, monthly and extra reward sections, chooses between the
 * countdown and the corner mark, and puts either the bought text or a local price on the buy
 * button. onTracked reports exposure of a bound card together with the countdown's remaining time.
 */
package com.tormelin.reader.bundle;

import java.util.List;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.fenberen.pay.base.LocalPriceDataCheckHelper;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.analytics.ElementAnalytics;
import com.tormelin.analytics.TrackingCallback;
import com.tormelin.beandata.CardInfo;
import com.tormelin.common.CountDownHelper;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.reader.R;

public class DailyCoinBundle350Adapter extends AbsRecycleViewAdapter<CardInfo, DailyCoinBundle350Adapter.DailyCoinViewHolder> {
    private View.OnClickListener clickListener;
    private CountdownView.CountdownCallback<CustomCountDowView> countdownListener;
    public DailyCoinBundle350Adapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public DailyCoinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DailyCoinViewHolder viewHolder = new DailyCoinViewHolder(inflateView(R.layout.item_daily_coin_bundle_card_350, parent));
        // These listeners are attached only here, once per holder, so setItemClickListener and
        // setCountdownListener must be called before the list creates its rows. A holder created
        // earlier keeps whatever listener, possibly null, was set at that moment.
        DailyCoinViewHolder.getClickArea(viewHolder).setOnClickListener(clickListener);
        DailyCoinViewHolder.getCountdownView(viewHolder).setTickListener(1000, countdownListener);
        return viewHolder;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCountdownListener(CountdownView.CountdownCallback<CustomCountDowView> countdownListener) {
        this.countdownListener = countdownListener;
    }

    /**
     * Unlike the two listeners above, this one is applied in bindItem on every bind, so a change
     * takes effect the next time a row is bound.
     */
    private View.OnClickListener rewardClickListener;

    /** Taps on a card's extra rewards reach listener with the card under R.id.tag_item. */
    public void setRewardClickListener(View.OnClickListener listener) {
        rewardClickListener = listener;
    }

    public void setItems(List<CardInfo> cards) {
        setDataList(cards);
    }

    /** Also tags the card's click area and extra rewards with the card under R.id.tag_item. */
    @Override
    public void bindItem(DailyCoinViewHolder holder, CardInfo data, int position, int actualPosition) {
        holder.clickArea.setTag(R.id.tag_item, data);
        holder.extCardsContainer.setTag(R.id.tag_item, data);
        // The listener reads the card back from the tag set just above, so one shared listener can
        // tell the rows apart.
        holder.extCardsContainer.setOnClickListener(rewardClickListener);
        super.bindItem(holder, data, position, actualPosition);
    }

    /**
     * Caches every view of one card row and styles it from palette arrays indexed by colorStyle.
     * It implements TrackingCallback so that exposure can be reported for the bound card.
     */
    static class DailyCoinViewHolder extends AbsRecycleViewHolder<CardInfo> implements TrackingCallback {

        private View leftBg;
        private View middleBg;

        private TextView atOnceMoneyText;

        private TextView atOnceGiftText;

        private TextView atOnceOriginalGiftText;

        private ImageView giftIcon;

        private TextView finalMonthGiftText;
        private TextView finalMonthOriginText;

        private View headerBg;
        private TextView totalText;
        private TextView totalUnitText;
        private TextView tipText;
        private TextView extraTagText;
        private TextView dailyAverageText;
        private TextView originalSignText;
        private TextView originalAtOnceText;
        private TextView originalMonthText;

        /**
         * These texts are recoloured together with the style's price colour in applyColorStyle. A
         * new card text that should follow that colour must be added to this array.
         */
        private TextView[] textViews;

        private TextView canSignDaysText;
        private CustomCountDowView countdownView;
        private View clickArea;
        private TextView buyButton;
        private TextView extPercentText;
        private View extCardsContainer;
        private View monthlyContainer;
        private View atOnceContainer;
        public TextView cornerMarkText;

        static CustomCountDowView getCountdownView(DailyCoinViewHolder holder) {
            return holder.countdownView;
        }

        static View getClickArea(DailyCoinViewHolder holder) {
            return holder.clickArea;
        }

        /**
         * Background fills for the left, middle and click-area views, one per style, read through
         * getBadgeDrawable. Like the other four-entry palettes below, it is indexed by colorStyle
         * minus one.
         */
        private int[] badgeBgColors = {
                Color.parseColor("#66ffffff"),
                Color.parseColor("#66ffffff"),
                Color.parseColor("#66ffffff"),
                Color.parseColor("#665f5c78")
        };

        private int[] emptyColors = new int[0];
        /**
         * Header background drawables, one per style, resolved by getBadgeRes.
         */
        private int[] badgeResIds = {
                R.drawable.shape_bundle_badge_bg0,
                R.drawable.shape_bundle_badge_bg1,
                R.drawable.shape_bundle_badge_bg2,
                R.drawable.shape_bundle_badge_bg3
        };

        // 按钮颜色
        private int[][] gradientColors = {
                {Color.parseColor("#ec8a65"), Color.parseColor("#d85e4c")},
                {Color.parseColor("#df6052"), Color.parseColor("#c84473")},
                {Color.parseColor("#a56345"), Color.parseColor("#903935")},
                {Color.parseColor("#feddaa"), Color.parseColor("#f8c58b")}
        };

        /**
         * Text colour of the buy button while it is enabled, one per style.
         */
        private int[] textColors = {
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#5A2848")
        };

        /**
         * Fill colour of the can-sign-days pill and the extra tag pill, one per style.
         */
        private int[] tagColors = {
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#5f5d72")
        };

        private int[][] cardColors = {
                {Color.parseColor("#FFF9F3"), Color.parseColor("#FFE1D3")},
                {Color.parseColor("#FFFFFF"), Color.parseColor("#FFE1D3")},
                {Color.parseColor("#FFF9F3"), Color.parseColor("#FFE1D3")},
                {Color.parseColor("#FFEDCF"), Color.parseColor("#FFEEC4")}
        };

        /**
         * Colour for every view in textViews and, through getTitleColor, for the total and its
         * unit.
         */
        private int[] priceColors = {
                Color.parseColor("#af4438"),
                Color.parseColor("#bf4465"),
                Color.parseColor("#b25349"),
                Color.parseColor("#ffeed0")
        };

        public DailyCoinViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();
            buyButton = itemView.findViewById(R.id.buy_btn);

            extPercentText = itemView.findViewById(R.id.ext_percent);
            GradientDrawable extPercentGradientDrawable = DrawableUtils.createGradientDrawable(context,
                    new int[]{Color.parseColor("#fd7165"), Color.parseColor("#ff739c")},
                    GradientDrawable.Orientation.TL_BR);
            // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. This badge therefore gets a 12dp top-left corner, 9dp top-right and
            // bottom-right corners, and a square bottom-left corner.
            extPercentGradientDrawable.setCornerRadii(new float[]{
                    DensityUtils.dp2px(12),
                    DensityUtils.dp2px(12),
                    DensityUtils.dp2px(9),
                    DensityUtils.dp2px(9),
                    DensityUtils.dp2px(9),
                    DensityUtils.dp2px(9),
                    0,
                    0
            });
            extPercentText.setBackground(extPercentGradientDrawable);

            countdownView = itemView.findViewById(R.id.countdown_view);
            countdownView.setTimeBgWidth(DensityUtils.dp2px(15));
            int countdownRoundSize = DensityUtils.dp2px(6);
            int countdownRoundSizeSmall = DensityUtils.dp2px(1);
            // Reading the pairs the same way gives 6dp at top-left and bottom-right and 1dp at the
            // other two corners.
            countdownView.setBackground(DrawableUtils.createCornerDrawable(context, Color.parseColor("#fcdaaa"), 0, 0, new float[]{
                    countdownRoundSize,
                    countdownRoundSize,
                    countdownRoundSizeSmall,
                    countdownRoundSizeSmall,
                    countdownRoundSize,
                    countdownRoundSize,
                    countdownRoundSizeSmall,
                    countdownRoundSizeSmall
            }));

            finalMonthGiftText = itemView.findViewById(R.id.final_month_gift);
            finalMonthOriginText = itemView.findViewById(R.id.final_month_origin);
            finalMonthOriginText.setAlpha(0.6f);

            dailyAverageText = itemView.findViewById(R.id.daily_average);
            dailyAverageText.setAlpha(0.6f);

            originalSignText = itemView.findViewById(R.id.original_sign);
            originalSignText.setAlpha(0.6f);
            originalAtOnceText = itemView.findViewById(R.id.original_at_once);
            originalAtOnceText.setAlpha(0.6f);
            originalMonthText = itemView.findViewById(R.id.original_month);
            originalMonthText.setAlpha(0.6f);

            atOnceMoneyText = itemView.findViewById(R.id.at_once_money);

            atOnceGiftText = itemView.findViewById(R.id.at_once_gift);
            atOnceOriginalGiftText = itemView.findViewById(R.id.at_once_origin_gift);
            giftIcon = itemView.findViewById(R.id.gift_icon);
            totalText = itemView.findViewById(R.id.total);
            totalUnitText = itemView.findViewById(R.id.total_unit);
            tipText = itemView.findViewById(R.id.tip);
            leftBg = itemView.findViewById(R.id.left_bg);
            middleBg = itemView.findViewById(R.id.middle_bg);
            headerBg = itemView.findViewById(R.id.header_bg);
            canSignDaysText = itemView.findViewById(R.id.can_sign_days);
            extraTagText = itemView.findViewById(R.id.extra_tag);
            clickArea = itemView.findViewById(R.id.click_area);
            extCardsContainer = itemView.findViewById(R.id.ext_card_container);
            atOnceContainer = itemView.findViewById(R.id.at_once_container);
            monthlyContainer = itemView.findViewById(R.id.month_card_container);

            // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint flags already set. These two views
            // show the original amount beside the current one.
            atOnceOriginalGiftText.setPaintFlags(atOnceOriginalGiftText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            atOnceOriginalGiftText.setAlpha(0.6f);
            finalMonthOriginText.setPaintFlags(finalMonthOriginText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            finalMonthOriginText.setAlpha(0.6f);
            textViews = new TextView[] {
                    atOnceMoneyText,
                    atOnceGiftText,
                    atOnceOriginalGiftText,
                    finalMonthGiftText,
                    finalMonthOriginText,
                    dailyAverageText,
                    tipText,
                    extraTagText,
                    canSignDaysText,
                    originalSignText,
                    originalAtOnceText,
                    originalMonthText,
            };
            cornerMarkText = itemView.findViewById(R.id.corner_mark);
            int radius = DensityUtils.dp2px(5);
            GradientDrawable drawable = DrawableUtils.createGradientDrawableWithStroke(context, new int[]{Color.parseColor("#fddba1"), Color.parseColor("#fdd694")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, 0);
            // Corner mark radii: 5dp at top-left and bottom-right, square at top-right and
            // bottom-left.
            drawable.setCornerRadii(new float[]{
                    radius,
                    radius,
                    0,
                    0,
                    radius,
                    radius,
                    0,
                    0
            });
            ViewCompat.setBackground(cornerMarkText, drawable);
        }

        private int[] getCardColors(int index) {
            if (index < 0 || index >= cardColors.length) {
                return cardColors[0];
            }
            return cardColors[index];
        }
        private void applyColorStyle(CardInfo wrapper) {
            // colorStyle is one-based, and subtracting one then clamping at zero maps 1..4 to
            // palette entries 0..3 and maps 0 or a negative value to entry 0. A style above 4, say
            // 6, gives index 5; every getter maps that to entry 0 except getBadgeDrawable, which
            // uses colour -1.
            int style = wrapper.colorStyle - 1;

            style = Math.max(0, style);

            int backgroundResId = getBadgeRes(style);
            headerBg.setBackgroundResource(backgroundResId);

            // getBadgeDrawable is called once per view, so the left, middle and click-area
            // backgrounds each get their own drawable instance instead of sharing one.
            Drawable partBg = getBadgeDrawable(style);
            leftBg.setBackground(partBg);

            Drawable partBg1 = getBadgeDrawable(style);
            middleBg.setBackground(partBg1);

            Drawable partBg2 = getBadgeDrawable(style);
            clickArea.setBackground(partBg2);

            TextView[] textViews = this.textViews;
            for (TextView textView :
                    textViews) {
                textView.setTextColor(getPriceColor(style));
            }
            totalText.setTextColor(getTitleColor(style));
            totalUnitText.setTextColor(getTitleColor(style));

            // Both pills use the style's tag colour, with an 8dp top-left corner, a 10dp
            // bottom-right corner, and square corners elsewhere.
            int signColor = getTagColor(style);
            GradientDrawable signBg = DrawableUtils.createRoundDrawable(itemView.getContext(), signColor, 0);
            signBg.setCornerRadii(new float[]{
                    DensityUtils.dp2px(8),
                    DensityUtils.dp2px(8),
                    0,
                    0,
                    DensityUtils.dp2px(10),
                    DensityUtils.dp2px(10),
                    0,
                    0
            });
            canSignDaysText.setBackground(signBg);

            int extraTagColor = getTagColor(style);
            GradientDrawable extraTagBg = DrawableUtils.createRoundDrawable(itemView.getContext(), extraTagColor, 0);
            extraTagBg.setCornerRadii(new float[]{
                    DensityUtils.dp2px(8),
                    DensityUtils.dp2px(8),
                    0,
                    0,
                    DensityUtils.dp2px(10),
                    DensityUtils.dp2px(10),
                    0,
                    0
            });
            extraTagText.setBackground(extraTagBg);

            // Only the bottom two button corners are rounded, at 10dp, and this holds for both the
            // style gradient and the fixed disabled gradient.
            int[] gradientColors = getGradientColors(style);
            GradientDrawable gradientDrawable = DrawableUtils.createGradientDrawable(itemView.getContext(),
                    gradientColors,
                    GradientDrawable.Orientation.LEFT_RIGHT);
            gradientDrawable.setCornerRadii(new float[]{
                    0,
                    0,
                    0,
                    0,
                    DensityUtils.dp2px(10),
                    DensityUtils.dp2px(10),
                    DensityUtils.dp2px(10),
                    DensityUtils.dp2px(10)
            });
            GradientDrawable disableGradientDrawable = DrawableUtils.createGradientDrawable(itemView.getContext(),
                    new int[]{Color.parseColor("#E8E8E8"), Color.parseColor("#DDDDDD")},
                    GradientDrawable.Orientation.LEFT_RIGHT);
            disableGradientDrawable.setCornerRadii(new float[]{
                    0,
                    0,
                    0,
                    0,
                    DensityUtils.dp2px(10),
                    DensityUtils.dp2px(10),
                    DensityUtils.dp2px(10),
                    DensityUtils.dp2px(10)
            });
            // The selector switches between the two gradients by enabled state, which bindData
            // drives through buyButton.setEnabled(!hasBuy).
            Drawable btnBackground = DrawableUtils.createEnabledSelector(disableGradientDrawable, gradientDrawable);
            buyButton.setBackground(btnBackground);
            // A ColorStateList uses the first state set that matches. An enabled button takes the
            // style's text colour, and anything else falls through to the wildcard entry, so a
            // bought card's disabled button shows #929292 text.
            ColorStateList textColorList = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    StateSet.WILD_CARD
            }, new int[]{getTextColor(style), Color.parseColor("#929292")});
            buyButton.setTextColor(textColorList);
        }

        @Override
        public void bindData(CardInfo wrapper, int position) {
            // A null card is skipped entirely, so the row keeps whatever it last showed.
            if (wrapper == null) return;

            applyColorStyle(wrapper);
            // showCountDown decides the countdown's visibility, so it must run before that
            // visibility is read below. The corner mark appears only when the card has one and no
            // countdown is showing.
            CountDownHelper.showCountDown(wrapper, countdownView);
            boolean isCountdownViewVisible = countdownView.getVisibility() == View.VISIBLE;
            boolean cornerVisible = !TextUtils.isEmpty(wrapper.cornerMark) && !isCountdownViewVisible;
            cornerMarkText.setVisibility(cornerVisible ? View.VISIBLE : View.GONE);
            if (cornerVisible)
                cornerMarkText.setText(wrapper.cornerMark);
            // The click area is tagged here under tag_itemdata, in addition to the tag_item tag
            // the adapter's bindItem sets, so a listener can read the card from either key.
            clickArea.setTag(R.id.tag_itemdata, wrapper);

            totalText.setText(String.valueOf(wrapper.totalStr));
            // can_sign_st is a format string filled in with canSignDays.
            String canSignText = FormatUtil.format(ResourceUtil.getString(R.string.can_sign_st), wrapper.canSignDays);
            canSignDaysText.setText(canSignText);

            if (!TextUtils.isEmpty(wrapper.extPercent))
                extPercentText.setText(wrapper.extPercent);

            // The numeric fields decide whether each section is visible, while the matching Str
            // fields supply the text that is displayed.
            boolean atOnceVisible = wrapper.atOnceGetMoney > 0;
            atOnceContainer.setVisibility(atOnceVisible ? View.VISIBLE : View.GONE);
            if (atOnceVisible) {
                atOnceMoneyText.setText(String.valueOf(wrapper.atOnceGetMoneyStr));
                boolean atOnceGiftVisible = wrapper.atOnceGetGift > 0;
                atOnceGiftText.setVisibility(atOnceGiftVisible ? View.VISIBLE : View.GONE);
                giftIcon.setVisibility(atOnceGiftVisible ? View.VISIBLE : View.GONE);
                if (atOnceGiftVisible) {
                    atOnceGiftText.setText(String.valueOf(wrapper.atOnceGetGiftStr));
                }

                // The struck original shows only when the gift itself shows, the original is
                // positive, and the two differ. For example, a gift of 120 with an original of 100
                // shows a struck 100, while equal values or an original of 0 hide it.
                boolean atOnceOriginalGiftVIsible = atOnceGiftVisible && wrapper.atOnceGetGiftOrgin > 0 && wrapper.atOnceGetGift != wrapper.atOnceGetGiftOrgin;
                atOnceOriginalGiftText.setVisibility(atOnceOriginalGiftVIsible ? View.VISIBLE : View.GONE);

                if (atOnceOriginalGiftVIsible)
                    atOnceOriginalGiftText.setText(String.valueOf(wrapper.atOnceGetGiftOrgin));
            }

            boolean monthVisible = wrapper.finalMonthGetGift > 0;
            monthlyContainer.setVisibility(monthVisible ? View.VISIBLE : View.GONE);
            if (monthVisible) {
                finalMonthGiftText.setText(String.valueOf(wrapper.finalMonthGetGiftStr));
                // Here the struck original is shown for any difference from the current gift, with
                // no check that the original is positive.
                boolean finalMonthGiftVisible = wrapper.finalMonthGetGift != wrapper.finalMonthGetGiftOrgin;
                finalMonthOriginText.setVisibility(finalMonthGiftVisible ? View.VISIBLE : View.GONE);
                if (finalMonthGiftVisible) {
                    finalMonthOriginText.setText(String.valueOf(wrapper.finalMonthGetGiftOrgin));
                }

                // The daily average uses integer division, so 95 over 30 days gives 3. A
                // canSignDays of 0 skips the division, which would otherwise throw
                // ArithmeticException, and leaves the text unchanged.
                int totalDays = wrapper.canSignDays;
                if (totalDays != 0) {
                    int eachReward = wrapper.finalMonthGetGift / totalDays;
                    dailyAverageText.setText(String.valueOf(eachReward));
                }
            }

            // isTla decides whether updateTextSize uses the larger text size.
            updateTextSize(wrapper.isTla);
            // The extra rewards area shows only when extCardRewards is non-null and non-empty.
            boolean extCardVisible = wrapper.extCardRewards != null && !wrapper.extCardRewards.isEmpty();
            extCardsContainer.setVisibility(extCardVisible ? View.VISIBLE : View.GONE);
            // A bought card disables the button, which switches its background and text colour
            // through the selectors set in applyColorStyle, and it shows the hasBuy string in
            // place of a price.
            buyButton.setEnabled(!wrapper.hasBuy);
            if (wrapper.hasBuy) {
                buyButton.setText(R.string.hasBuy);
            } else {
                PriceSpanUtils.PriceSpanConfig priceConfig = new PriceSpanUtils.PriceSpanConfig();
                priceConfig.textScale = 1.5f;
                priceConfig.spanType = 1;
                // The price text comes from LocalPriceHelper, using the card's title, the item id
                // resolved by LocalPriceDataCheckHelper, and the card's code. PriceSpanUtils then
                // formats it with a 1.5 text scale.
                String price = LocalPriceHelper.INSTANCE.getPriceText(wrapper.title, LocalPriceDataCheckHelper.INSTANCE.getGoogleItemId(wrapper), wrapper.code);
                buyButton.setText(PriceSpanUtils.createPriceSpan(price, priceConfig));
            }
        }

        /**
         * A negative or too-large index returns entry 0, the same bounds rule the other palette
         * getters use.
         */
        public int[] getGradientColors(int index) {
            if (index < 0 || index >= gradientColors.length) {
                return gradientColors[0];
            }
            return gradientColors[index];
        }

        public int getTextColor(int index) {
            if (index < 0 || index >= textColors.length) {
                return textColors[0];
            }
            return textColors[index];
        }

        public int getEmptyColor(int index) {
            if (index < 0 || index >= emptyColors.length) {
                return emptyColors[0];
            }
            return emptyColors[index];
        }

        /**
         * Unlike the other lookups, an index outside badgeBgColors does not fall back to entry 0;
         * it uses colour -1 instead. Each call builds a new drawable with a 7dp radius.
         */
        public  Drawable getBadgeDrawable(int index) {
            int color = -1;
            if (index >= 0 && index < badgeBgColors.length) {
                color = badgeBgColors[index];
            }
            return DrawableUtils.createRoundDrawable(itemView.getContext(), color, DensityUtils.dp2px(7));
        }

        public int getBadgeRes(int index) {
            if (index < 0 || index >= badgeResIds.length) {
                return badgeResIds[0];
            }
            return badgeResIds[index];
        }

        public  int getPriceColor(int index) {
            if (index < 0 || index >= priceColors.length) {
                return priceColors[0];
            }
            return priceColors[index];
        }

        public int getTagColor(int index) {
            if (index < 0 || index >= tagColors.length) {
                return tagColors[0];
            }
            return tagColors[index];
        }

        /**
         * Titles share the price palette, so the total and its unit match the colour of the
         * amounts.
         */
        public int getTitleColor(int index) {
            return getPriceColor(index);
        }

        /**
         * Sizes are set with COMPLEX_UNIT_PX, so the dimension values are taken as pixels and not
         * scaled again. true picks text_size_17 and false picks text_size_14, and only the at-once
         * money, at-once gift and monthly gift texts change.
         */
        public void updateTextSize(boolean isAct) {
            float textSizeIsAct = ResourceUtil.getDimension(R.dimen.text_size_17);
            float textSizeNotAct = ResourceUtil.getDimension(R.dimen.text_size_14);
            atOnceMoneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isAct ? textSizeIsAct : textSizeNotAct);
            atOnceGiftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isAct ? textSizeIsAct : textSizeNotAct);

            finalMonthGiftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isAct ? textSizeIsAct : textSizeNotAct);
        }

        @Override
        public void onTracked() {
            // Tracking reads the card held by the base holder and reports nothing when there is
            // none.
            CardInfo wrapper = getData();
            if (wrapper == null) return;

            CountDownHelper.trackExposeCountDown(wrapper, countdownView);
            // The exposure event carries the countdown's remaining time from getLeftTime and the
            // card's rechargeSensorsData, under the DAILY_COIN_BUNDLE source id.
            ElementAnalytics.trackRechargeExposureChecked(itemView, null, countdownView.getLeftTime(), wrapper.rechargeSensorsData, AnalyticsSource.DAILY_COIN_BUNDLE.id, true);
        }
    }
}
