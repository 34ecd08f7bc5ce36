/*
 * Renders a recharge price across up to four views: an optional prefix, a rolling current price,
 * an original price and a period suffix. bind takes each non-null source in RechargeInfo (card,
 * store SVIP, charge item) and wraps it in a PriceCallBack adapter. bindCallBack then turns the
 * adapter's three strings into visibility and text. When a discount animation applies, the rolling
 * view starts at the original price and targets the current one; otherwise it shows the current
 * price alone. Calls with discountNotify set do not rebind; they refresh focus, which can start
 * rolling and marks the discount shown in RechargeDiscountHelper.
 */
package com.tormelin.recharge;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.bookread.bundle.SuffixTextHelper;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.pay.PriceTextHelper;
import com.tormelin.tracking.TrackingUtils;
import com.tormelin.widgets.RollingTextView;

import util.StringUtils;

/*
* 充值价格展示
*
* */
public class RechargePriceView {
    @Nullable
    private final TextView preView;
    @NonNull
    private final RollingTextView priceView;
    @NonNull
    private final TextView originView;
    @NonNull
    private final TextView suffixView;
    private final RechargeDiscountHelper discountHelper;

    // 原价后是否拼接周期后缀
    private boolean showPeriodWithOrigin = false;

    public RechargePriceView(RechargeDiscountHelper discountHelper, @Nullable TextView preView,
                             @NonNull RollingTextView priceView,
                             @NonNull TextView originView,
                             @NonNull TextView suffixView) {
        this.discountHelper = discountHelper;
        this.preView = preView;
        this.priceView = priceView;
        this.originView = originView;
        this.suffixView = suffixView;
    }

    /**
     * Focus is granted only when set is true and the price view is globally visible. Rolling is
     * started here only when focus was granted and applyFocus returned false. Any granted focus
     * marks the discount shown, so later needsDiscount calls on the helper return false.
     */
    private void updateFocus(boolean set) {
        boolean focused = false;
        if (set) {
            focused = TrackingUtils.isGlobalVisible(priceView);
        }
        if (!priceView.applyFocus(focused)) {
            if (focused) {
                priceView.startRolling();
            }
        }
        if (focused) {
            discountHelper.markShown();
        }
    }

    /**
     * With a prefix view, the first part from splitPrice goes to the prefix, and the second and
     * third parts are joined for the rolling view, for both start and target. A null target stays
     * null. Without a prefix view, both strings pass through whole.
     */
    private void setPriceText(String showPrice, String targetPrice) {
        if (preView != null) {
            String[] values = PriceSpanUtils.splitPrice(showPrice);
            String[] targetValues = (targetPrice == null ? null : PriceSpanUtils.splitPrice(targetPrice));

            preView.setText(values[0]);
            priceView.setRollingText(values[1] + values[2], targetValues == null ? null : (targetValues[1] + targetValues[2]));
        } else {
            priceView.setRollingText(showPrice, targetPrice);
        }
    }

    public void setShowPeriodWithOrigin(boolean show) {
        this.showPeriodWithOrigin = show;
    }

    /**
     * GONE, not INVISIBLE, so the hidden views free their layout space; the prefix is skipped when
     * absent.
     */
    public void setVisible(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;

        if (preView != null)
            preView.setVisibility(visibility);
        priceView.setVisibility(visibility);
        originView.setVisibility(visibility);
        suffixView.setVisibility(visibility);
    }

    /**
     * Returns at once on null. Present sources bind in the order card, SVIP, charge item, and each
     * writes the same shared views, so when several are set the last one's text is what remains.
     */
    public void bind(RechargeInfo rechargeInfo, boolean discountNotify, boolean show, DiscountPopCallBack callBack) {
        if (rechargeInfo == null) return;

        if (rechargeInfo.getCardInfo() != null) {
            bindCardInfo(rechargeInfo.getCardInfo(), discountNotify, show, callBack);
        }
        if (rechargeInfo.getStoreSvipDto() != null) {
            bindStoreSvip(rechargeInfo.getStoreSvipDto(), discountNotify, show, callBack);
        }
        if (rechargeInfo.getChargeItem() != null) {
            bindChargeItem(rechargeInfo.getChargeItem(), discountNotify, show, callBack);
        }
    }

    /**
     * With discountNotify the card is not read: only focus is refreshed with show. Otherwise the
     * helper decides whether to animate; the two charge-item and SVIP variants below follow the
     * same flow.
     */
    public void bindCardInfo(CardInfo cardInfo, boolean discountNotify, boolean show, DiscountPopCallBack callBack) {
        if (discountNotify) {
            updateFocus(show);
            return;
        }

        boolean discount = discountHelper.needsDiscount(cardInfo);

        bindCallBack(new CardInfoCallBack(cardInfo), discount, callBack);
    }

    public void bindChargeItem(ChargeItem_3707 chargeItem, boolean discountNotify, boolean show, DiscountPopCallBack callBack) {
        if (discountNotify) {
            updateFocus(show);
            return;
        }
        boolean discount = discountHelper.needsDiscount(chargeItem);
        bindCallBack(new ChargeItemCallBack(chargeItem), discount, callBack);
    }

    public void bindStoreSvip(StoreSvipDto item, boolean discountNotify, boolean show, DiscountPopCallBack callBack) {
        if (discountNotify) {
            updateFocus(show);
            return;
        }
        boolean discount = discountHelper.needsDiscount(item);
        bindCallBack(new StoreSvipCallBack(item), discount, callBack);
    }

    /**
     * The original price shows only when it is non-empty and differs from the current price.
     * Example: before "¥30", target "¥18", notifyDiscount true gives an origin of ¥30 and a roll
     * from ¥30 to ¥18. With notifyDiscount false, before becomes ¥18 and target null, so ¥18 shows
     * without rolling.
     */
    public void bindCallBack(PriceCallBack infoCallBack, boolean notifyDiscount, DiscountPopCallBack discountCallBack) {
        String before = infoCallBack.getOriginPrice();
        String target = infoCallBack.getPrice();
        String priceSuffix = infoCallBack.getSuffix();

        boolean emptySuffix = StringUtils.isEmpty(priceSuffix);
        // The emptiness check runs first, so equals is reached only with a non-null before.
        boolean visible = !StringUtils.isEmpty(before) && !before.equals(target);

        originView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // 显示周期时原价加上后缀
            String originText = before;
            // The period is appended only when both the flag is set and a suffix exists, e.g.
            // "¥30" plus "/month" gives "¥30/month".
            if (showPeriodWithOrigin && !emptySuffix) {
                originText += priceSuffix;
            }
            originView.setText(originText);
        }

        // 需要优惠动画时从原价滚动到现价，否则直接显示现价
        if (visible && notifyDiscount) {
            // The pop callback reaches the helper only in the animated case.
            discountHelper.setDiscountCallBack(discountCallBack);
        } else {
            before = target;
            target = null;
        }

        // 有后缀时显示后缀
        suffixView.setVisibility(emptySuffix ? View.GONE : View.VISIBLE);
        if (!emptySuffix) {
            suffixView.setText(priceSuffix);
        }
        setPriceText(before, target);
    }

    public interface PriceCallBack {
        String getOriginPrice();

        String getPrice();

        String getSuffix();
    }

    public static class CardInfoCallBack implements PriceCallBack {
        private final CardInfo cardInfo;

        public CardInfoCallBack(CardInfo cardInfo) {
            this.cardInfo = cardInfo;
        }

        @Override
        public String getOriginPrice() {
            // An original price exists only when the card has a non-empty originalTitle and a
            // non-zero actual price in yuan; the empty string otherwise hides the origin view.
            return !StringUtils.isEmpty(cardInfo.originalTitle) && cardInfo.getActualPriceYuan() != 0
                    ? PriceTextHelper.getCardPriceTextAt(cardInfo, 0)
                    : "";
        }

        @Override
        public String getPrice() {
            return PriceTextHelper.getCardTitleTextAt(cardInfo, 0);
        }

        @Override
        public String getSuffix() {
            return SuffixTextHelper.getCardSuffix(cardInfo);
        }
    }

    static class ChargeItemCallBack implements PriceCallBack {
        private final ChargeItem_3707 chargeItem;

        ChargeItemCallBack(ChargeItem_3707 chargeItem) {
            this.chargeItem = chargeItem;
        }

        @Override
        public String getOriginPrice() {
            return PriceTextHelper.getStraightDownPriceText(chargeItem);
        }

        @Override
        public String getPrice() {
            return PriceTextHelper.getChargeItemTitleText(chargeItem);
        }

        /**
         * The empty suffix means the suffix view is hidden for every charge item.
         */
        @Override
        public String getSuffix() {
            return "";
        }
    }

    static class StoreSvipCallBack implements PriceCallBack {
        private final StoreSvipDto storeDto;

        StoreSvipCallBack(StoreSvipDto storeDto) {
            this.storeDto = storeDto;
        }

        @Override
        public String getOriginPrice() {
            return PriceTextHelper.getSvipPriceText(storeDto);
        }

        @Override
        public String getPrice() {
            // Uses the raw button text unless btnTextIsPrice is set, in which case the formatted
            // price at index 0 replaces it. getSuffix follows the same flag, so button text that
            // is not a price never gets a period suffix.
            String priceText = storeDto.btnText;
            if (storeDto.btnTextIsPrice) {
                priceText = PriceTextHelper.getSvipButtonTextAt(storeDto, 0);
            }
            return priceText;
        }

        @Override
        public String getSuffix() {
            if (storeDto.btnTextIsPrice) {
                return SuffixTextHelper.getSvipSuffix(storeDto);
            }
            return "";
        }
    }
}
