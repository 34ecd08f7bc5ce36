package com.tormelin.commonlib.common;

import android.net.http.SslError;
import android.webkit.WebView;

/**
 * Decides whether a page with an SSL error may still be shown.
 */
public class SslUtil {

    /** A certificate is trusted only when no error was reported for it; pages with any SSL error are refused. */
    public static boolean isCertificateTrusted(WebView view, SslError error) {
        return error == null;
    }
}
