/*
 * Handles toinweb by starting BrowserActivity on the url parameter; createAction builds the
 * matching action string.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.reader.activity.BrowserActivity;

/** "toinweb(url=...)": shows the web page in the app's browser. */
public class ToInWebNdAction extends NdActionParser {
    /**
     * Shared by createAction and getActionType, so a built action is one that this class handles.
     */
    public static final String ACTION = "toinweb";

    /** The action that opens url in the app's browser. */
    public static String createAction(String url) {
        return Builder.create(ACTION, url);
    }

    @Override
    public String getActionType() {
        return ACTION;
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler) {
        String url = entity.getParameter("url");
        Activity activity = getActivity();
        // Returns -1 when url is missing or empty, or when there is no activity.
        if (TextUtils.isEmpty(url) || activity == null) {
            return -1;
        }
        BrowserActivity.start(activity, url);
        return 0;
    }
}
