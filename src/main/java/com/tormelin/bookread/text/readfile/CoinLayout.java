package com.tormelin.bookread.text.readfile;

import com.tormelin.beandata.shop.RechargeMixingAreaVo;

import java.util.List;

/** Layout of the coin items of a pay page. */
public class CoinLayout {

    public static class ChargeLayoutUtils {
        /** Pads the items with placeholders so every row of perRow items is full. */
        public static void arrange(List<RechargeMixingAreaVo> items, int perRow) {
            if (items == null || perRow <= 1) {
                return;
            }
            while (items.size() % perRow != 0) {
                items.add(PayCoinBundleAdapter.PLACEHOLDER_ITEM);
            }
        }
    }
}
