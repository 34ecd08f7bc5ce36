package com.tormelin.bookread.bundle;

import android.text.TextUtils;

import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.StoreSvipDto;

/** The text after a price: the card's remark, or the super VIP item's original title. */
public class SuffixTextHelper {

    public static String getCardSuffix(CardInfo card) {
        return card == null || TextUtils.isEmpty(card.remark) ? "" : card.remark;
    }

    public static String getSvipSuffix(StoreSvipDto svip) {
        return svip == null || TextUtils.isEmpty(svip.originalTitle) ? "" : svip.originalTitle;
    }
}
