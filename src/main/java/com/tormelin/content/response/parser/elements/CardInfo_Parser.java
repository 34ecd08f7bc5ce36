/*
 * Fills a CardInfo from the DataReader by consuming its fields one after another in a fixed wire
 * order. Every read advances the shared reader, so reordering, adding or removing a line shifts
 * all later fields and corrupts the rest of the record and anything read after it. Flags arrive as
 * single bytes, and the two nested lists are read inline from the same reader through the
 * factory's array parsers.
 */
package com.tormelin.content.response.parser.elements;

import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.ChargeItemOther;
import com.tormelin.beandata.response.Response_3708;
import com.tormelin.content.response.parser.AbsProtocolParser;
import com.tormelin.content.response.parser.ProtocolParserFactory;
import com.tormelin.netutil.DataReader;

public class CardInfo_Parser extends AbsProtocolParser<CardInfo>{

	@Override
	public void parse(DataReader reader, CardInfo t) {
		t.cardId = reader.readLong();
		t.title = reader.readString();
		t.shopItemId = reader.readInt();
		t.itemId = reader.readString();
		t.total = reader.readInt();
		t.totalOrgin = reader.readInt();
		t.atOnceGetMoney = reader.readInt();
		t.atOnceGetGift = reader.readInt();
		t.atOnceGetGiftOrgin = reader.readInt();
		t.extPercent = reader.readString();
		t.finalMonthGetGift = reader.readInt();
		t.finalMonthGetGiftOrgin = reader.readInt();
		// Only a byte of exactly 1 means true; 0 or any other value gives false.
		t.hasBuy = reader.readByte() == 1;
		t.colorStyle = reader.readInt();
		t.canSignDays = reader.readInt();
		t.actLeftTime = reader.readInt();
		// The array parser continues reading from the current position, so the whole reward list
		// sits between actLeftTime and isTla in the stream; the factory resolves it to
		// ExtCardReward_Parser.
		t.extCardRewards = ProtocolParserFactory.createArrayParser(Response_3708.ExtCardReward.class).parse(reader);
		t.isTla = reader.readByte() == 1;
		t.allItemIdList = ProtocolParserFactory.createArrayParser(ChargeItemOther.class).parse(reader);
		t.code = reader.readInt();
		t.trackPosition = reader.readString();
		t.price = reader.readInt();
		t.remark = reader.readString();
		// These string fields are read after the numeric ones and are assigned independently, so
		// nothing here keeps a value and its string variant consistent.
		t.totalStr = reader.readString();
		t.totalOrginStr = reader.readString();
		t.atOnceGetMoneyStr = reader.readString();
		t.atOnceGetGiftStr = reader.readString();
		t.atOnceGetGiftOrginStr = reader.readString();
		t.finalMonthGetGiftStr = reader.readString();
		t.finalMonthGetGiftOrginStr = reader.readString();
		t.needExpose = reader.readByte() == 1;
		t.costKey = reader.readString();
		t.sensorsData = reader.readString();
		t.eleSensorsData = reader.readString();
		t.rechargeSensorsData = reader.readString();
		t.customData = reader.readString();
	}

}
