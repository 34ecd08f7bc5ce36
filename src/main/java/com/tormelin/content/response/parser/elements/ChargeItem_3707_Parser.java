/*
 * Decodes a ChargeItem_3707 from the DataReader by reading its fields strictly in wire order. Each
 * call consumes the next value, so the line order must match the sender exactly or every later
 * field is misread. Flags are single bytes compared to 1, prices and the third-party percentage
 * use readDecimal, and the allItemIdList list is read inline through the factory's ChargeItemOther
 * array parser. updateLocal is called part-way through, before the final group of fields is read.
 */
package com.tormelin.content.response.parser.elements;

import com.tormelin.beandata.response.ChargeItemOther;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.content.response.parser.AbsProtocolParser;
import com.tormelin.content.response.parser.ProtocolParserFactory;
import com.tormelin.netutil.DataReader;

public class ChargeItem_3707_Parser extends AbsProtocolParser<ChargeItem_3707> {
    @Override
    public void parse(DataReader reader, ChargeItem_3707 t) {
        t.id = reader.readInt();
        t.title = reader.readString();
        t.detail = reader.readString();
        t.remark = reader.readString();
        t.tipStr = reader.readString();
        t.extStr = reader.readString();
        t.shopItemId = reader.readInt();
        t.itemId = reader.readString();
        t.shopItemType = reader.readInt();
        t.tipColor = reader.readString();
        t.price = reader.readDecimal();
        // A byte of 1 marks the default item; every other value is false.
        t.isDfault = reader.readByte() == 1;
        t.shopPayType = reader.readInt();
        t.canUseCoupon = reader.readByte() == 1;
        t.isFirstCharge = reader.readByte() == 1;
        t.firstChargeMultiple = reader.readString();
        t.sumCoin = reader.readInt();
        t.priceMoney = reader.readInt();
        // The nested list is parsed in place from the same reader, so its entries occupy the
        // stream between priceMoney and percentage.
        t.allItemIdList = ProtocolParserFactory.createArrayParser(ChargeItemOther.class).parse(reader);
        t.percentage = reader.readString();
        t.code = reader.readInt();
        t.couponRemark = reader.readString();
        t.couponId = reader.readLong();
        t.couponExtIcon = reader.readString();
        t.extIcon = reader.readString();
        t.trackPosition = reader.readString();
        t.couponExtBlackIcon = reader.readString();
        t.extBlackIcon = reader.readString();
        t.chargeItemTag = reader.readString();
        // Unlike the byte flags, isBanned is read with readInt and kept as a number, so it
        // consumes an int's width from the stream.
        t.isBanned = reader.readInt();
        t.actLeftTime = reader.readInt();
        t.needExpose = reader.readByte() == 1;
        t.costKey = reader.readString();
        // Runs after costKey but before the tracking strings, customData, sendId and skinType are
        // read, so anything updateLocal derives from the object sees those later fields still
        // holding their prior values.
        t.updateLocal();
        t.sensorsData = reader.readString();
        t.eleSensorsData = reader.readString();
        t.rechargeSensorsData = reader.readString();
        t.orignGiftMoneyStr = reader.readString();
        t.isUseThirdChargeBonus = reader.readByte() == 1;
        t.thirdPercentage = reader.readDecimal();
        t.customData = reader.readString();
        t.sendId = reader.readString();
        t.skinType = reader.readInt();
    }
}
