/*
 * Reads a StoreSvipDto from the DataReader field by field in a fixed wire order, where each read
 * consumes the next value and must line up with the sender. The nested allItemIdList is decoded
 * inline with the SvipChargeInfoDto array parser from the factory. updateLocal runs only after
 * every field has been read, so it sees the complete record.
 */
package com.tormelin.content.response.parser.elements;

import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.SvipChargeInfoDto;
import com.tormelin.content.response.parser.AbsProtocolParser;
import com.tormelin.content.response.parser.ProtocolParserFactory;
import com.tormelin.netutil.DataReader;

public class StoreSvipDto_Parser extends AbsProtocolParser<StoreSvipDto> {

    @Override
    public void parse(DataReader reader, StoreSvipDto t) {
        t.id = reader.readLong();
        t.title = reader.readString();
        t.cornerMark = reader.readString();
        t.actLeftTime = reader.readInt();
        // A single byte equal to 1 means true; any other value is false.
        t.needExpose = reader.readByte() == 1;
        t.costKey = reader.readString();
        t.ruleText = reader.readString();
        t.itemId = reader.readString();
        t.shopItem = reader.readString();
        t.code = reader.readInt();
        t.price = reader.readInt();
        t.btnText = reader.readString();
        t.subTitle = reader.readString();
        // The list is read from the current reader position, sitting between subTitle and
        // trackPosition in the stream.
        t.allItemIdList = ProtocolParserFactory.createArrayParser(SvipChargeInfoDto.class).parse(reader);
        t.trackPosition = reader.readString();
        t.svipType = reader.readInt();
        t.sensorsData = reader.readString();
        t.eleSensorsData = reader.readString();
        t.rechargeSensorsData = reader.readString();
        t.originalTitle = reader.readString();
        t.customData = reader.readString();
        t.sendId = reader.readString();
		t.updateLocal();
    }
}
