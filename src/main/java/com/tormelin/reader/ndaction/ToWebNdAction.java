package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.reader.activity.BrowserActivity;

/**
 * "toweb(url=...)": a web page that may change the account (pay, tasks). It is opened for a
 * result with REQUEST_CODE, so the caller refreshes when it comes back.
 */
public class ToWebNdAction extends NdActionParser {
    public static final int REQUEST_CODE = 4101;

    @Override
    public String getActionType() {
        return "toweb";
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler) {
        String url = entity.getParameter("url");
        Activity activity = getActivity();
        if (TextUtils.isEmpty(url) || activity == null) {
            return -1;
        }
        activity.startActivityForResult(BrowserActivity.createIntent(activity, url), REQUEST_CODE);
        return 0;
    }
}
