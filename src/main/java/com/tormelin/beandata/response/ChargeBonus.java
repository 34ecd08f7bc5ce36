/*
 * A charge item with its id, channel code, price and tracking data, plus the same item under other
 * channels.
 */
package com.tormelin.beandata.response;

import java.util.ArrayList;

public class ChargeBonus {
    public int id;
    public int code;
    public String itemId;
    public String shopItem;
    public int price;
    public String customData;
    public String rechargeSensorsData;
    public ArrayList<ChargeItemOther> allItemIdList;

    public ChargeBonus() {
    }

    /**
     * Shallow copy: allItemIdList is the same list object, so changes to it show in both
     * instances.
     */
    public ChargeBonus(ChargeBonus source) {
        id = source.id;
        code = source.code;
        itemId = source.itemId;
        shopItem = source.shopItem;
        price = source.price;
        customData = source.customData;
        rechargeSensorsData = source.rechargeSensorsData;
        allItemIdList = source.allItemIdList;
    }
}
