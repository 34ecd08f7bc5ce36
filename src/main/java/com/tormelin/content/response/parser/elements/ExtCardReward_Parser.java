package com.tormelin.content.response.parser.elements;

import com.tormelin.beandata.response.Response_3708;
import com.tormelin.content.response.parser.AbsProtocolParser;
import com.tormelin.netutil.DataReader;

/** Reads an extra reward of a card: its name, then its image URL. */
public class ExtCardReward_Parser extends AbsProtocolParser<Response_3708.ExtCardReward> {

    @Override
    public void parse(DataReader reader, Response_3708.ExtCardReward t) {
        t.name = reader.readString();
        t.imgUrl = reader.readString();
    }
}
