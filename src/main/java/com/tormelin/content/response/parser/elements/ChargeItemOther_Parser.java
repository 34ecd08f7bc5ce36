package com.tormelin.content.response.parser.elements;

import com.tormelin.beandata.response.ChargeItemOther;
import com.tormelin.beandata.response.ThirdSealVo;
import com.tormelin.content.response.parser.AbsProtocolParser;
import com.tormelin.netutil.DataReader;

/**
 * Reads an item of another pay channel, its fields in the order the bean declares them. The seal
 * is two strings in line: text, then icon.
 */
public class ChargeItemOther_Parser extends AbsProtocolParser<ChargeItemOther> {

    @Override
    public void parse(DataReader reader, ChargeItemOther t) {
        t.id = reader.readInt();
        t.code = reader.readInt();
        t.itemId = reader.readString();
        t.title = reader.readString();
        t.originalTitle = reader.readString();
        t.originalTitleFloat = reader.readDecimal();
        t.priceTitleFloat = reader.readDecimal();
        t.extStr = reader.readString();
        t.tipStr = reader.readString();
        t.tipNewStyle = reader.readByte() == 1;
        t.cornerMark = reader.readString();
        t.percentage = reader.readString();
        t.atOnceGetMoneyStr = reader.readString();
        t.chargeType = reader.readInt();
        t.shopPayType = reader.readInt();
        t.thirdSeal = new ThirdSealVo();
        t.thirdSeal.thirdSealText = reader.readString();
        t.thirdSeal.thirdSealIcon = reader.readString();
        t.toPayInfo = reader.readString();
    }
}
