/*
 * Reads a count-prefixed list by calling the wrapped element parser once per element, in order, on
 * the same reader.
 */
package com.tormelin.content.response.parser;

import com.tormelin.netutil.DataReader;
import java.util.ArrayList;

/**
 * Reads a list: an int count, then that many elements.
 */
public class ProtocolArrayParser<T> {
    private final ProtocolParser<T> parser;

    public ProtocolArrayParser(ProtocolParser<T> parser) {
        this.parser = parser;
    }

    public ArrayList<T> parse(DataReader reader) {
        int count = reader.readInt();
        // A negative count gives zero capacity and skips the loop, so the list comes back empty.
        ArrayList<T> list = new ArrayList<>(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            list.add(parser.parse(reader));
        }
        return list;
    }
}
