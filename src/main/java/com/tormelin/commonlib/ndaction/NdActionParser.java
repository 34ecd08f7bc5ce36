package com.tormelin.commonlib.ndaction;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.WaitDialogHelper;
import com.tormelin.commonlib.common.WaitView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the classes that run one kind of action (see NdActionRegistry). NdActionRunner makes a
 * new instance for each run, attaches the activity and calls shouldUrlLoading with the parsed
 * action. Also holds the helpers to build and read action urls.
 */
public abstract class NdActionParser {
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private WaitView waitView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    /** Lower-case name of the action, as written after "ndaction:". */
    public abstract String getActionType();

    /** Runs the action; 0 when handled, a negative value when its parameters are unusable. */
    protected abstract int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler);

    void attach(Activity activity, WaitView waitView) {
        this.activityRef = new WeakReference<>(activity);
        this.waitView = waitView;
    }

    int run(WebView view, NdAction entity, ActionHandler handler) {
        return shouldUrlLoading(view, entity, handler);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public void showLoading() {
        main.removeCallbacks(hideTask);
        if (waitView != null) {
            waitView.showWait();
        } else if (getActivity() != null) {
            WaitDialogHelper.show(getActivity());
        }
    }

    public void hideLoading() {
        main.removeCallbacks(hideTask);
        if (waitView != null) {
            waitView.hideWait();
        } else if (getActivity() != null) {
            WaitDialogHelper.hide(getActivity());
        }
    }

    public void notifyShowWait() {
        showLoading();
    }

    /** Hides the wait indicator after time ms, unless it is hidden or shown again before. */
    public void delayHideWait(long time) {
        main.removeCallbacks(hideTask);
        main.postDelayed(hideTask, time);
    }

    /**
     * action with key=value added to (or replacing in) its parameters, a plain value kept as its url
     * parameter; non-actions come back unchanged.
     */
    public static String addPara(String action, String key, Object value) {
        NdAction parsed = NdAction.parse(action);
        if (parsed == null) {
            return action;
        }
        Builder builder = new Builder(parsed.getActionName());
        if (parsed.getParamMap().isEmpty() && !parsed.getContent().isEmpty()) {
            builder.setUrl(parsed.getContent());
        }
        for (Map.Entry<String, String> e : parsed.getParamMap().entrySet()) {
            if (!e.getKey().equalsIgnoreCase(key)) {
                builder.add(e.getKey(), e.getValue());
            }
        }
        return builder.add(key, value).build();
    }

    /** The "itemid" parameter of a recharge action url, or "". */
    public static String getItemIdFromUrl(String url) {
        NdAction action = NdAction.parse(url);
        String itemId = action == null ? null : action.getParameter("itemid");
        return itemId == null ? "" : itemId;
    }

    /** Reports that an element with this action was shown, with the action's "sensorsdata". */
    public static void reportSaExpose(String url) {
        NdAction action = NdAction.parse(url);
        if (action != null && !TextUtils.isEmpty(action.getParameter("sensorsdata"))) {
            AnalyticsManager.getAnalyticsApi().logEvent("ElementExpose", action.getParameter("sensorsdata"));
        }
    }

    /** A parsed action url. */
    public static class NdAction extends com.tormelin.commonlib.ndaction.NdAction.Entity {

        /** The action, or null when text is not an action url. */
        public static NdAction parse(String text) {
            NdAction action = new NdAction();
            return action.fill(text) ? action : null;
        }
    }

    /** A parsed action url read for its parameters. */
    public static class NdUri extends NdAction {

        public static NdUri parse(String text) {
            NdUri uri = new NdUri();
            return uri.fill(text) ? uri : null;
        }
    }

    public static class ActionUrl extends com.tormelin.commonlib.ndaction.action.ActionUrl {
    }

    /** Writes "ndaction:name(key=value&...)" with URL-encoded values. */
    public static class Builder {
        private final String name;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder(String name) {
            this.name = name;
        }

        /** "ndaction:name(url=...)". */
        public static String create(String name, String url) {
            return new Builder(name).setUrl(url).build();
        }

        public Builder add(String key, Object value) {
            params.put(key, value == null ? "" : String.valueOf(value));
            return this;
        }

        public Builder setUrl(String url) {
            return add("url", url);
        }

        public String build() {
            StringBuilder sb = new StringBuilder(com.tormelin.commonlib.ndaction.NdAction.PREFIX).append(name).append('(');
            boolean first = true;
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                sb.append(e.getKey()).append('=').append(Uri.encode(e.getValue()));
            }
            return sb.append(')').toString();
        }
    }
}
