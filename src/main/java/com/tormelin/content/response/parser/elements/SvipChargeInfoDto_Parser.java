package com.tormelin.content.response.parser.elements;

import com.tormelin.beandata.response.SvipChargeInfoDto;
import com.tormelin.content.response.parser.AbsProtocolParser;
import com.tormelin.netutil.DataReader;

/** Reads a membership offer of another pay channel, its fields in the order the bean declares them. */
public class SvipChargeInfoDto_Parser extends AbsProtocolParser<SvipChargeInfoDto> {

    @Override
    public void parse(DataReader reader, SvipChargeInfoDto t) {
        t.code = reader.readInt();
        t.itemId = reader.readString();
        t.btnText = reader.readString();
        t.subTitle = reader.readString();
        t.subTitleIsPrice = reader.readByte() == 1;
        t.originalTitle = reader.readString();
        t.priceFloat = reader.readDecimal();
        t.chargeType = reader.readInt();
        t.toPayInfo = reader.readString();
    }
}
