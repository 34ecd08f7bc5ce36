/*
 * Builds display strings for priced store items (cards, straight-down charge items, SVIP entries).
 * Each method passes a raw title or button text, the item id from
 * LocalPriceDataCheckHelper.getGoogleItemId, the item code and a price factor to
 * LocalPriceHelper.getPriceText. The boolean isAppendCoupon variants map false to format 0 and
 * true to format 1, then delegate to the matching ...At method. The card price, card title, SVIP
 * price and SVIP button methods return the raw text when the actual price is zero, skipping
 * localization. The class holds no state and all its methods are static.
 */
package com.tormelin.pay;

import android.text.TextUtils;

import com.fenberen.pay.base.LocalPriceDataCheckHelper;
import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.StraightDownDto;
import com.tormelin.localprice.LocalPriceHelper;

import util.StringUtils;

public class PriceTextHelper {

    public static String getCardPriceText(CardInfo cardInfo) {
        return getCardPriceTextAt(cardInfo, 0);
    }

    /**
     * Formats originalTitle with the origin price factor. A card whose actual price is exactly 0f
     * gets its raw originalTitle back and no lookup is made.
     */
    public static String getCardPriceTextAt(CardInfo cardInfo, int customFormat) {
        if (cardInfo.getActualPriceYuan() == 0f) {
            return cardInfo.originalTitle;
        }
        return LocalPriceHelper.INSTANCE.getPriceText(cardInfo.originalTitle,
                LocalPriceDataCheckHelper.INSTANCE.getGoogleItemId(cardInfo),
                cardInfo.code, cardInfo.getOriginPriceFactor(), customFormat);
    }

    /**
     * Returns null unless straightDown exists with a non-empty downTip and a non-empty
     * downOriginalPrice; only then is downOriginalPrice localized. No customFormat argument is
     * passed here.
     */
    public static String getStraightDownPriceText(ChargeItem_3707 item) {
        StraightDownDto straightDown = item.straightDown;
        boolean isStraightDown = straightDown != null &&
                !StringUtils.isEmpty(straightDown.downTip);
        float priceYuan = item.getActualPriceYuan();
        String priceText = null;

        if (isStraightDown && !StringUtils.isEmpty(item.straightDown.downOriginalPrice)) {
            // A zero actual price sends a ratio of -1.0f instead of the origin factor.
            float originPriceRatio = (priceYuan == 0f) ? -1.0f :
                    item.getOriginPriceFactor();
            priceText = LocalPriceHelper.INSTANCE.getPriceText(item.straightDown.downOriginalPrice,
                    LocalPriceDataCheckHelper.INSTANCE.getGoogleItemId(item),
                    item.code, originPriceRatio);
        }
        return priceText;
    }

    public static String getSvipPriceText(StoreSvipDto storeSvipDto) {
        return getSvipPriceTextFormatted(storeSvipDto, false);
    }

    public static String getSvipPriceTextAt(StoreSvipDto storeSvipDto, int customFormat) {
        String priceText;
        // Falls back to the raw originalTitle when the price is zero or the title is null or
        // empty, so an empty title is never sent to the localizer.
        if (storeSvipDto.getActualPriceYuan() == 0 || TextUtils.isEmpty(storeSvipDto.originalTitle)) {
            priceText = storeSvipDto.originalTitle;
        } else {
            priceText = LocalPriceHelper.INSTANCE.getPriceText(storeSvipDto.originalTitle,
                    LocalPriceDataCheckHelper.INSTANCE.getGoogleItemId(storeSvipDto),
                    storeSvipDto.code, storeSvipDto.getOriginPriceFactor(), customFormat);
        }
        return priceText;
    }

    public static String getSvipPriceTextFormatted(StoreSvipDto storeSvipDto,
                                                   boolean isAppendCoupon) {
        return getSvipPriceTextAt(storeSvipDto, isAppendCoupon ? 1 : 0);
    }

    public static String getCardTitleText(CardInfo cardInfo) {
        return getCardTitleTextFormatted(cardInfo, false);
    }

    /**
     * Unlike getCardPriceTextAt, this uses title and getPriceFactor rather than originalTitle and
     * getOriginPriceFactor.
     */
    public static String getCardTitleTextAt(CardInfo cardInfo, int customFormat) {
        if (cardInfo.getActualPriceYuan() == 0f) {
            return cardInfo.title;
        }
        return LocalPriceHelper.INSTANCE.getPriceText(cardInfo.title,
                LocalPriceDataCheckHelper.INSTANCE.getGoogleItemId(cardInfo),
                cardInfo.code, cardInfo.getPriceFactor(), customFormat);
    }

    public static String getCardTitleTextFormatted(CardInfo cardInfo, boolean isAppendCoupon) {
        return getCardTitleTextAt(cardInfo, isAppendCoupon ? 1 : 0);
    }

    public static String getChargeItemTitleText(ChargeItem_3707 chargeItem) {
        // Always localizes, with no zero-price check and no factor or format argument.
        return LocalPriceHelper.INSTANCE.getPriceText(chargeItem.title,
                LocalPriceDataCheckHelper.INSTANCE.getGoogleItemId(chargeItem),
                chargeItem.code);
    }

    /**
     * Starts at 1.0f and keeps that value if any step throws, for example when data is null.
     * Otherwise it is priceFloat divided by price; for example, priceFloat 10 and price 20 give
     * 0.5.
     */
    public static float getPriceRatio(StoreSvipDto data) {
        float priceRatio = 1.0f;

        try {
            // Forcing 0 for code 12, or a priceFloat of 0, routes to the other branch:
            // priceTitleFloat divided by the actual price.
            float priceResult = data.code != 12 ? data.priceFloat : 0;
            priceRatio = (priceResult == 0) ?
                    data.priceTitleFloat / data.getActualPriceYuan() :
                    data.priceFloat / data.price;
        } catch (Exception exception) {
        }
        return priceRatio;
    }

    public static String getSvipButtonText(StoreSvipDto data) {
        return getSvipButtonTextFormatted(data, false);
    }

    /**
     * The button uses getPriceRatio instead of getOriginPriceFactor; a zero actual price returns
     * btnText unchanged.
     */
    public static String getSvipButtonTextAt(StoreSvipDto data, int customFormat) {
        String buttonText;
        if (data.getActualPriceYuan() == 0) {
            buttonText = data.btnText;
        } else {
            buttonText = LocalPriceHelper.INSTANCE.getPriceText(data.btnText,
                    LocalPriceDataCheckHelper.INSTANCE.getGoogleItemId(data),
                    data.code, getPriceRatio(data), customFormat);
        }
        return buttonText;
    }

    public static String getSvipButtonTextFormatted(StoreSvipDto data, boolean isAppendCoupon) {
        return getSvipButtonTextAt(data, isAppendCoupon ? 1 : 0);
    }

    public static String getSvipSubTitleText(StoreSvipDto data) {
        String priceText;
        // subTitle is localized only when subTitleIsPrice is set, and no factor or format is
        // passed.
        if (!data.subTitleIsPrice) {
            priceText = data.subTitle;
        } else {
            priceText = LocalPriceHelper.INSTANCE.getPriceText(data.subTitle,
                    LocalPriceDataCheckHelper.INSTANCE.getGoogleItemId(data), data.code);
        }
        return priceText;
    }

}
