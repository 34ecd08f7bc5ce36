package com.tormelin.commonlib.net;

import request.RequestBuilder;

/** Parameters of one request, turned into the request url. */
public class NetParams {
    private final RequestBuilder builder = new RequestBuilder();

    public NetParams put(String key, Object value) {
        builder.addParam(key, value);
        return this;
    }

    public String buildUrl(int protocol) {
        return builder.buildUrl(protocol);
    }
}
