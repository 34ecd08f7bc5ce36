package com.tormelin.reader.activity;

import android.app.Activity;

/** A web page opened from a store card; shown like BrowserActivity, as a screen of its own. */
public class SimpleBrowserActivity extends BrowserActivity {

    public static void start(Activity activity, String url) {
        activity.startActivity(createIntent(activity, SimpleBrowserActivity.class, url));
    }
}
