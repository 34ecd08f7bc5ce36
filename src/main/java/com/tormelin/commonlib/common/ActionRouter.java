/*
 * Static entry point that hands action URLs to a single process-wide ActionExecutor installed with
 * setExecutor. The view and context variants first resolve an Activity through ActivityResolver
 * and drop the call when there is none. Every path then ends in openUrlWithHandler, which also
 * drops a null activity. The singleton's execute method keeps no state of its own and uses the
 * same static executor.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.view.View;

import com.tormelin.ActivityResolver;
import com.tormelin.commonlib.ndaction.ActionHandler;

public class ActionRouter {

    public static final void openUrl(Activity context, String strUrl) {
        openUrlWithHandler(context, strUrl, null);
    }

    /**
     * setExecutor must run before the first call here with a non-null activity; otherwise the call
     * on a null executor throws NullPointerException.
     */
    public static final void openUrlWithHandler(Activity context, String strUrl, ActionHandler actionHandler) {
        if (context == null) {
            return;
        }

        executor.openUrlWithHandler(context, strUrl, actionHandler);
    }

    public static final void openUrlFromView(View view, String strUrl) {
        // The activity comes from the view's context chain; a view with no activity makes this a
        // no-op.
        Activity context = ActivityResolver.resolveActivity(view);
        if (context == null) {
            return;
        }

        openUrl(context, strUrl);
    }

    public static final void openUrlFromViewWithHandler(View view, String strUrl, ActionHandler actionHandler) {
        Activity context = ActivityResolver.resolveActivity(view);
        if (context == null) {
            return;
        }

        openUrlWithHandler(context, strUrl, actionHandler);
    }

    /** Same as openUrlFromView: runs the url for the activity the view is in. */
    public static void navigate(View view, String strUrl) {
        openUrlFromView(view, strUrl);
    }

    /** Runs the url for the activity behind context; dropped when there is none. */
    public static void openUrlFromContext(android.content.Context context, String strUrl) {
        Activity activity = ActivityResolver.fromContext(context);
        if (activity == null) {
            return;
        }
        openUrl(activity, strUrl);
    }

    public interface ActionExecutor {

        void openUrl(Activity context, String strUrl);

        void openUrlWithHandler(Activity context, String strUrl, ActionHandler actionHandler);
    }

    /**
     * Shared by every caller in the process; setExecutor replaces it for all later calls,
     * including calls through the singleton.
     */
    private static ActionExecutor executor;

    public static ActionExecutor getExecutor() {
        return executor;
    }

    public static void setExecutor(ActionExecutor executor) {
        ActionRouter.executor = executor;
    }

    private static final ActionRouter INSTANCE = new ActionRouter();

    /**
     * The instance holds no fields, so execute behaves the same as the static openUrlWithHandler.
     */
    public static ActionRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the action URL for activity through the process-wide executor; the handler gets the
     * action's result messages.
     */
    public void execute(Activity activity, String strUrl, ActionHandler actionHandler) {
        openUrlWithHandler(activity, strUrl, actionHandler);
    }
}
