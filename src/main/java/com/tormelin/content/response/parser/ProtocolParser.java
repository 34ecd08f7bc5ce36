package com.tormelin.content.response.parser;

import com.tormelin.netutil.DataReader;

/**
 * Reads one object of type T from the binary protocol.
 */
public interface ProtocolParser<T> {
    T parse(DataReader reader);
}
