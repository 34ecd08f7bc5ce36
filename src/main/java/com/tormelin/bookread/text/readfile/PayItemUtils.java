/*
 * Swaps a sale item over to the product of a chosen third-party pay channel. Each public method
 * looks through the item's allItemIdList for the first entry whose code equals the pay info's
 * code. On a match it copies the item and overwrites product fields from that entry; otherwise it
 * returns the very item passed in. Callers get a new object only when the channel has a product.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.ChargeItemOther;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.SvipChargeInfoDto;
import com.tormelin.beandata.response.ThirdPayInfo;

import java.util.List;

/**
 * Items are sold with a different product per pay channel. These return a copy of the item set
 * to the product of the chosen channel (same code); the item itself when the channel has none.
 */
public class PayItemUtils {

    /**
     * Linear search that returns the first match. A null list, a null pay info or no match gives
     * null, which callers treat as keeping the item unchanged.
     */
    private static ChargeItemOther findOther(List<ChargeItemOther> list, ThirdPayInfo payInfo) {
        if (list == null || payInfo == null) {
            return null;
        }
        for (ChargeItemOther o : list) {
            if (o.code == payInfo.code) {
                return o;
            }
        }
        return null;
    }

    public static CardInfo applyPayInfoToBundle(ThirdPayInfo payInfo, CardInfo item) {
        ChargeItemOther o = findOther(item.allItemIdList, payInfo);
        if (o == null) {
            return item;
        }
        // Edits go to a copy so the caller's item keeps its own product. Code, itemId, title and
        // originalTitle come from the channel entry.
        CardInfo copy = new CardInfo(item);
        copy.code = o.code;
        copy.itemId = o.itemId;
        copy.title = o.title;
        copy.originalTitle = o.originalTitle;
        return copy;
    }

    public static ChargeItem_3707 applyPayInfoToCoin(ThirdPayInfo payInfo, ChargeItem_3707 item) {
        ChargeItemOther o = findOther(item.allItemIdList, payInfo);
        if (o == null) {
            return item;
        }
        ChargeItem_3707 copy = new ChargeItem_3707(item);
        copy.code = o.code;
        copy.itemId = o.itemId;
        copy.title = o.title;
        copy.originalTitle = o.originalTitle;
        return copy;
    }

    /**
     * Same search, written inline over the super VIP entries. Only code and itemId are taken over;
     * the title fields stay those of the item.
     */
    public static StoreSvipDto applyPayInfoToSvip(ThirdPayInfo payInfo, StoreSvipDto item) {
        if (item.allItemIdList == null || payInfo == null) {
            return item;
        }
        for (SvipChargeInfoDto o : item.allItemIdList) {
            if (o.code == payInfo.code) {
                StoreSvipDto copy = new StoreSvipDto(item);
                copy.code = o.code;
                copy.itemId = o.itemId;
                return copy;
            }
        }
        return item;
    }
}
