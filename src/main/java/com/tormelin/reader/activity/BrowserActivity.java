package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.reader.fragment.BrowserFragment;

/** The in-app web page: BrowserFragment showing a url, or the given html (HTML_KEY). */
public class BrowserActivity extends FragmentWrapperActivity {
    public static final String HTML_KEY = "html";

    public static Intent createIntent(Context context, String url) {
        return createIntent(context, BrowserActivity.class, url);
    }

    static Intent createIntent(Context context, Class<? extends BrowserActivity> host, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        // A page of its own: the top bar offers the back arrow.
        args.putBoolean("showBack", true);
        return createIntent(context, host, BrowserFragment.class, args);
    }

    public static void start(Activity activity, String url) {
        activity.startActivity(createIntent(activity, url));
    }
}
