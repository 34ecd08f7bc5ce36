/*
 * Form-encodes text with URLEncoder, so spaces become '+'; an unknown charset name throws.
 */
package com.tormelin.bookread.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlCodec {

    public static String encode(String s, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, charset);
    }
}
