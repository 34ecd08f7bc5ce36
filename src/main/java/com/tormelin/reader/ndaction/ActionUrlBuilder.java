/*
 * Adds a chaining put to NdActionParser.Builder: each call forwards to add and returns this
 * builder.
 */
package com.tormelin.reader.ndaction;

import com.tormelin.commonlib.ndaction.NdActionParser;

/** Writes "ndaction:name(key=value&...)"; put adds a parameter. */
public class ActionUrlBuilder extends NdActionParser.Builder {

    public ActionUrlBuilder(String name) {
        super(name);
    }

    public ActionUrlBuilder put(String key, Object value) {
        add(key, value);
        return this;
    }
}
