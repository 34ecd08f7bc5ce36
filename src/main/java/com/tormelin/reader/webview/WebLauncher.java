/*
 * Starts BrowserActivity on the given URL, and does nothing when the context is null or the URL is
 * null or empty.
 */
package com.tormelin.reader.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.reader.activity.BrowserActivity;

/** Opens a web page (help, agreements, service) in the app's browser. */
public class WebLauncher {

    public static void open(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = BrowserActivity.createIntent(context, url);
        // A context that is not an activity, such as the application, has no task to start into,
        // so FLAG_ACTIVITY_NEW_TASK is needed for startActivity to work from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
