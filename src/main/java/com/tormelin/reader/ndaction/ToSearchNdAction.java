/*
 * Handles tosearch by showing SearchFragment inside FragmentWrapperActivity.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.fragment.SearchFragment;

/** "tosearch()": the search page. */
public class ToSearchNdAction extends NdActionParser {

    @Override
    public String getActionType() {
        return "tosearch";
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler) {
        Activity activity = getActivity();
        if (activity == null) {
            return -1;
        }
        // The fragment gets an empty Bundle of arguments, so the action's parameters are not
        // passed on.
        FragmentWrapperActivity.start(activity, SearchFragment.class, new Bundle());
        return 0;
    }
}
