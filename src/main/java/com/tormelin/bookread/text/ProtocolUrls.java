package com.tormelin.bookread.text;

import request.RequestBuilder;

/** Urls of the reader's requests by protocol code. */
public class ProtocolUrls {

    public static class Codes {
        /** The bookshelf list. */
        public static final int BOOKSHELF = request.RequestCodes.BOOKSHELF;
    }

    public static class UrlBuilder {
        public String build(int code) {
            return new RequestBuilder().buildUrl(code);
        }
    }
}
