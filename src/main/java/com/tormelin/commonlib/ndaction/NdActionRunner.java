package com.tormelin.commonlib.ndaction;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.tormelin.ActivityResolver;
import com.tormelin.commonlib.common.WaitView;
import com.tormelin.commonlib.utils.LogUtils;

/**
 * Runs action urls for one activity: parses the url, creates the class registered for its name
 * (NdActionRegistry) and lets it run. Actions that live on are told when the activity is
 * destroyed.
 */
public class NdActionRunner {
    private final Activity activity;
    private final WaitView waitView;

    protected NdActionRunner(Activity activity, WaitView waitView) {
        this.activity = activity;
        this.waitView = waitView;
    }

    public static NdActionRunner from(Context context) {
        return new NdActionRunner(ActivityResolver.getActivity(context), null);
    }

    public static NdActionRunner from(WaitView waitView) {
        return new NdActionRunner(waitView.getActivity(), waitView);
    }

    public static NdActionRunner create(WaitView waitView) {
        return from(waitView);
    }

    public boolean execute(String url) {
        return execute(null, url, null, null, null);
    }

    public boolean handle(String url) {
        return execute(url);
    }

    public boolean start(WebView webView, String url, ActionHandler handler, Bundle extras) {
        return execute(webView, url, extras, handler, null);
    }

    /**
     * Runs url; false when it is not an action url, no class runs its name, there is no live
     * activity, or the action failed.
     *
     * @param extras not read by the actions of this app
     * @param listener wait indicator to use instead of the runner's
     */
    public boolean execute(WebView webView, String url, Bundle extras, ActionHandler handler, WaitView listener) {
        if (TextUtils.isEmpty(url) || activity == null || activity.isFinishing()) {
            return false;
        }
        NdActionParser.NdAction action = NdActionParser.NdAction.parse(url);
        if (action == null) {
            return false;
        }
        final NdActionParser parser = NdActionRegistry.create(action.getActionName());
        if (parser == null) {
            return false;
        }
        parser.attach(activity, listener != null ? listener : waitView);
        if (parser instanceof NdActionWithLife && activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        ((NdActionWithLife) parser).onDestroy();
                    }
                }
            });
        }
        try {
            return parser.run(webView, action, handler) >= 0;
        } catch (RuntimeException e) {
            LogUtils.logException(e);
            return false;
        }
    }
}
