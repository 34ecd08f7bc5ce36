/*
 * Base for actions that show a tab of MainActivity; subclasses supply only the action type and the
 * tab index.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.reader.activity.MainActivity;

/** Brings the main screen forward on one of its tabs. */
abstract class MainTabNdAction extends NdActionParser {

    protected abstract int getTabIndex();

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler) {
        Activity activity = getActivity();
        if (activity == null) {
            return -1;
        }
        // From any other screen, MainActivity is started with CLEAR_TOP and SINGLE_TOP, so a
        // running instance is brought back and the screens above it are closed.
        if (activity != MainActivity.instance) {
            activity.startActivity(new Intent(activity, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // The tab is switched through the static instance; when none exists yet, no switch
        // happens.
        if (MainActivity.instance != null) {
            MainActivity.instance.switchTab(getTabIndex());
        }
        return 0;
    }
}
