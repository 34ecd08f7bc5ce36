package com.tormelin.reader.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Which links of a web page leave the app. */
public class PageProvider {

    /**
     * True for links that a web page cannot show (tel:, mailto:, market:, intent: ...); such a
     * link is handed to the app of the device that opens it, if there is one.
     */
    public static boolean isExternalUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("javascript:") || lower.startsWith("about:") || lower.startsWith("data:")) {
            return false;
        }
        if (activity != null) {
            try {
                Intent intent = lower.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException | java.net.URISyntaxException e) {
                // No app opens it: the link is dropped.
            }
        }
        return true;
    }
}
