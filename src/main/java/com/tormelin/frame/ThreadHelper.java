/*
 * Routes Runnables either to the main thread or to a background executor. Most post methods
 * resolve an Activity from a View or Context. When that activity implements
 * HandlerHelper.HandlerHelperCallback and supplies a helper, the task goes onto that activity's
 * own queue; otherwise it falls back to the shared handlerHelper built on the main-looper
 * mainHandler. The variants differ in timing (now, delayed, front of queue, 5-second timeout) and
 * in whether a task is dropped when its activity is already gone. removeFromView and
 * removeOnActivity clear both the activity queue and the shared queue, because a task may have
 * landed on either one.
 */
package com.tormelin.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tormelin.ActivityResolver;
import com.tormelin.AppScope;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.frame.activity.HandlerHelper;
import com.tormelin.frame.inflate.CallbackExecutor;
import com.tormelin.frame.kotlin.KotlinUtils;
import com.tormelin.unit.UnitUtils;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class ThreadHelper {
    /**
     * Evaluated once at class load. It is true from API 29 upward, so API 28 itself gives false.
     */
    private static final boolean isSdkAbove28 = Build.VERSION.SDK_INT > 28;
    public static boolean isSdkAbove28Flag = false;

    /**
     * Shared application context, read here and by DeviceUtils. It must be assigned before any
     * helper that reads it runs, or those reads throw NullPointerException.
     */
    public static Context appContext;

    /**
     * mainHandler is bound to the main looper, so its messages run on the main thread.
     * handlerHelper wraps it and is the shared fallback queue used throughout this class.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static HandlerHelper handlerHelper = new HandlerHelper(mainHandler);

    /**
     * Holds whatever setExecutor supplied and stays null until then. executeInBackground does not
     * use it.
     */
    private static Executor executor = null;
    /**
     * All work from execute and executeInBackground goes through this CallbackExecutor, whose
     * inner Executor hands each command to KotlinUtils.runOnBackground.
     */
    private static final CallbackExecutor backgroundExecutor =
            new CallbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    KotlinUtils.INSTANCE.runOnBackground(command);
                }
            });

    /**
     * 指定延时投递任务
     *
     * @param runable
     * @param delay
     */
    public static void postDelayed(Runnable runable, long delay) {
        // Uses the helper's postTimeout path, unlike postDelayedOnMain, which uses postDelayed.
        // Both target the shared queue.
        handlerHelper.postTimeout(runable, delay);
    }

    /**
     * 延时1秒投递任务
     *
     * @param runable
     */
    public static void postDelayedDefault(Runnable runable) {
        postDelayedOnMain(runable, 1000);
    }

    public static void postDelayedOnHandler(Handler handler, Runnable runable, int delay) {
        // A null handler drops the task silently. The delay is an int number of milliseconds.
        if (handler == null)
            return;

        handler.postDelayed(runable, delay);
    }

    /**
     * 通过activity投递延时事件
     *
     * @param activity
     * @param runable
     * @param delay
     */
    public static void postDelayedOnActivity(Activity activity, Runnable runable, long delay) {
        // Posts even when the activity is finishing or destroyed; postDelayedIfAlive is the
        // variant that drops tasks for a gone activity. A null runnable or activity is ignored.
        if (runable == null)
            return;

        if (activity == null)
            return;

        if (activity instanceof HandlerHelper.HandlerHelperCallback) {
            HandlerHelper handlerHelper =
                    ((HandlerHelper.HandlerHelperCallback) activity).getHandlerHelper();
            if (handlerHelper != null) {
                handlerHelper.postDelayed(runable, delay);
                return;
            }
        }

        postDelayedOnMain(runable, (int) delay);
    }

    /** Drops runnable if it is still waiting, on the view's activity queue and on the global one. */
    public static void removeFromView(View view, Runnable runnable) {
        // When no activity is resolved, or it supplies no helper, only the shared queue is
        // searched.
        Activity activity = ActivityResolver.fromView(view);
        if (activity instanceof HandlerHelper.HandlerHelperCallback) {
            HandlerHelper helper = ((HandlerHelper.HandlerHelperCallback) activity).getHandlerHelper();
            if (helper != null) {
                helper.removeCallbacks(runnable);
            }
        }
        handlerHelper.removeCallbacks(runnable);
    }

    public static void postDelayedOnView(View view, Runnable runnable, long delay) {
        Activity activity = ActivityResolver.fromView(view);
        // A view with no resolvable activity passes null, and postDelayedOnActivity then drops the
        // task.
        postDelayedOnActivity(activity, runnable, delay);
    }

    /**
     * 清空全局队列中的事件
     */
    public static void clearQueue() {
        // The null check guards against handlerHelper, a public mutable field, having been set to
        // null. releaseQueue relies on the same guard.
        if (handlerHelper != null)
            handlerHelper.clear();
    }

    public static void releaseQueue() {
        if (handlerHelper != null)
            handlerHelper.release();
    }

    /**
     * 在其他线程中，推送事件在主线程里执行
     *
     * @param runable
     */
    @Deprecated
    public static void postToMain(Runnable runable) {
        handlerHelper.post(runable);
    }

    public static void postDelayedOnMain(Runnable run, long delay) {
        handlerHelper.postDelayed(run, delay);
    }

    /**
     * 通过activity投递事件，activity已销毁时不处理
     *
     * @param activity
     * @param runable
     */
    public static void postOnActivity(Activity activity, Runnable runable) {
        if (runable == null)
            return;

        // The gone check happens only at post time.
        if (UnitUtils.isActivityGone(activity))
            return;

        if (activity instanceof HandlerHelper.HandlerHelperCallback) {
            HandlerHelper handlerHelper =
                    ((HandlerHelper.HandlerHelperCallback) activity).getHandlerHelper();
            if (handlerHelper != null) {
                handlerHelper.post(runable);
                return;
            }
        }

        postToMain(runable);
    }

    public static void postOnView(View view, Runnable runnable) {
        Activity activity = ActivityResolver.fromView(view);
        // A view with no resolvable activity passes null, and the outcome then depends on
        // UnitUtils.isActivityGone(null).
        postOnActivity(activity, runnable);
    }

    public static void postOnContext(Context context, Runnable runnable) {
        if (runnable == null)
            return;

        if (context == null)
            return;

        // A context that resolves to no activity gives null, which postOnActivity handles as
        // described there.
        Activity activity = ActivityResolver.fromContext(context);
        postOnActivity(activity, runnable);
    }

    public static void postNow(@NotNull Runnable runnable) {
        handlerHelper.postNow(runnable);
    }

    public static void postConditionalOnView(View view, ActivityTimerTask timerTask) {
        if (timerTask == null)
            return;

        // Inactive tasks are dropped here and checked again in postConditionalOnActivity.
        if (!timerTask.isActive())
            return;

        Activity activity = ActivityResolver.fromView(view);
        postConditionalOnActivity(activity, timerTask);
    }

    public static void postConditionalOnActivity(Activity activity, ActivityTimerTask timerTask) {
        if (timerTask == null)
            return;

        if (!timerTask.isActive())
            return;

        // Uses postNow on either the activity helper or the shared one. There is no gone check, so
        // a null activity falls through to the shared queue.
        if (activity instanceof HandlerHelper.HandlerHelperCallback) {
            HandlerHelper handlerHelper =
                    ((HandlerHelper.HandlerHelperCallback) activity).getHandlerHelper();
            if (handlerHelper != null) {
                handlerHelper.postNow(timerTask);
                return;
            }
        }

        postNow(timerTask);
    }

    /**
     * 把任务投递到队列的开头
     * @param activity
     * @param runnable
     */
    public static void postAtFrontOnActivity(Activity activity, Runnable runnable) {
        // A null activity drops the task here, whereas postConditionalOnActivity falls back to the
        // shared queue in that case.
        if (activity == null)
            return;

        if (runnable == null)
            return;

        if (activity instanceof HandlerHelper.HandlerHelperCallback) {
            HandlerHelper handlerHelper =
                    ((HandlerHelper.HandlerHelperCallback) activity).getHandlerHelper();
            if (handlerHelper != null) {
                handlerHelper.postAtFrontOfQueue(runnable);
                return;
            }
        }

        postAtFrontOfQueue(runnable);
    }

    public static void postAtFrontOnView(View view, Runnable runnable) {
        Activity activity = ActivityResolver.fromView(view);
        postAtFrontOnActivity(activity, runnable);
    }

    public static void postAtFrontOfQueue(Runnable runnable) {
        handlerHelper.postAtFrontOfQueue(runnable);
    }

    public static void executeInBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    /**
     * 设置共享的Executor
     *
     * @param shareExecutor
     */
    public static void setExecutor(Executor shareExecutor) {
        executor = shareExecutor;
    }

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * 在流程中的超时任务，针对HandlerPost
     *
     * @param activity
     * @param runnable
     */
    public static void postTimeoutOnActivity(Activity activity, Runnable runnable) {
        // Uses a fixed 5000 ms delay, and the task is dropped at post time if the activity is
        // already gone.
        postDelayedIfAlive(activity, runnable, 5000);
    }

    public static void postTimeout(Runnable runable) {
        postDelayed(runable, 5 * 1000);
    }

    /**
     * 在流程中的超时任务，针对HandlerPost
     *
     * @param view
     * @param runnable
     */
    public static void postTimeoutOnView(View view, Runnable runnable) {
        // Same 5000 ms timeout as postTimeoutOnActivity, with the activity resolved from the view.
        postDelayedOnViewIfAlive(view, runnable, 5 * 1000);
    }

    public static void postDelayedOnViewIfAlive(View view, Runnable runnable, long delay) {
        Activity activity = ActivityResolver.fromView(view);
        postDelayedIfAlive(activity, runnable, delay);
    }

    public static void postDelayedIfAlive(Activity activity, Runnable runnable, long delay) {
        if (runnable == null)
            return;

        if (UnitUtils.isActivityGone(activity))
            return;

        if (activity instanceof HandlerHelper.HandlerHelperCallback) {
            HandlerHelper handlerHelper =
                    ((HandlerHelper.HandlerHelperCallback) activity).getHandlerHelper();
            if (handlerHelper != null) {
                // The activity queue uses postTimeout, and the fallback postDelayed also ends in
                // handlerHelper.postTimeout, so both paths use the timeout call.
                handlerHelper.postTimeout(runnable, delay);
                return;
            }
        }

        postDelayed(runnable, delay);
    }

    /**
     * 在主线程运行
     *
     * @param runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null)
            return;

        // On the main thread the runnable runs synchronously, before this method returns. From any
        // other thread it is queued on the shared queue and runs later.
        if (AppScope.isMainThread()) {
            runnable.run();
        } else {
            postToMain(runnable);
        }
    }

    public static boolean isSdkAbove28() {
        return isSdkAbove28;
    }

    /** Follows the build's debug switch; callers use it to guard verbose logging. */
    public static final boolean DEBUG = app.config.AppConfig.DEBUG;

    /** Same as clearQueue: drops everything waiting on the shared main-thread queue. */
    public static void clear() {
        clearQueue();
    }

    /** Posts to the main thread through the activity of view; dropped when that activity is gone. */
    public static void post(View view, Runnable runnable) {
        postOnView(view, runnable);
    }

    /** Drops runnable if it still waits on the activity's queue or on the shared one. */
    public static void removeOnActivity(Activity activity, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (activity instanceof HandlerHelper.HandlerHelperCallback) {
            HandlerHelper helper = ((HandlerHelper.HandlerHelperCallback) activity).getHandlerHelper();
            if (helper != null) {
                helper.removeCallbacks(runnable);
            }
        }
        handlerHelper.removeCallbacks(runnable);
    }

    /** Runs runnable on the background executor. */
    public static void execute(Runnable runnable) {
        executeInBackground(runnable);
    }

    /** Runs at once when already on the main thread, otherwise posts to it. */
    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * A third name for runOnUiThread alongside runOnMain, with the same run-now-on-main behavior.
     */
    public static void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
