package com.tormelin.common;

import java.util.Map;

import request.RequestBuilder;

/** Backend URLs with the device parameters the server expects. */
public class UrlHelper {

    /** URL of protocol requestCode with params. */
    public static String buildUrl(int requestCode, Map<String, String> params) {
        return new RequestBuilder().addParams(params).buildUrl(requestCode);
    }

    /** url with the device parameters added to its query. */
    public static String getFullUrl(String url) {
        return new RequestBuilder().parseUrl(url).buildUrl();
    }
}
