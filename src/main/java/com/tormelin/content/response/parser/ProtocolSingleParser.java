package com.tormelin.content.response.parser;

import com.tormelin.netutil.DataReader;

/**
 * Reads a single object with the element parser it wraps.
 */
public class ProtocolSingleParser<T> implements ProtocolParser<T> {
    private final ProtocolParser<T> parser;

    public ProtocolSingleParser(ProtocolParser<T> parser) {
        this.parser = parser;
    }

    @Override
    public T parse(DataReader reader) {
        return parser.parse(reader);
    }
}
