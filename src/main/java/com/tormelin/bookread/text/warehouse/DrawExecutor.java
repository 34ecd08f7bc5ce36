/*
 * Runs queued drawing tasks one at a time on a background thread, each drawing into a Bitmap and
 * Canvas that the executor prepares before the task runs. addTask appends to taskQueue, and
 * startNextTask moves the head into currentTask only when no task is current and the executor is
 * not paused; runTaskSafely then hands that task to KotlinUtils.runOnBackground. A task counts as
 * running until onTaskFinished clears currentTask and starts the next one, so each task has to end
 * by calling onTaskFinished. The bitmap is dropped either at once by releaseBitmap when idle, or
 * by the internal drawTask queued behind the running task or after the activity timer fires.
 */
package com.tormelin.bookread.text.warehouse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.frame.kotlin.KotlinUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class DrawExecutor {

    /**
     * A unit of drawing work; execute runs on a background thread and has to lead to
     * onTaskFinished, or no later task is started.
     */
    public interface DrawTask {
        void execute();
    }
    private static final String TAG = "DrawExecutor";

    /**
     * Waiting tasks in FIFO order; every access locks on the list itself, because callers add from
     * their own threads while startNextTask polls.
     */
    final LinkedList<DrawTask> taskQueue = new LinkedList<>();

    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * The task that was polled and has not finished yet; null means idle. It is set only in
     * startNextTask and cleared only in onTaskFinished.
     */
    volatile DrawTask currentTask;
    private volatile boolean paused = false;

    /**
     * Internal release task: it drops the bitmap and canvas, then finishes itself, so the queue
     * keeps moving even when recycling throws.
     */
    private final DrawTask drawTask = new DrawTask() {
        @Override
        public void execute() {
            try {
                recycleBitmap();
            } catch (Exception e) {
                LogHelper.logException(e);
                AnalyticsReporter.reportException(e);
            }

            // 开始下一个任务
            onTaskFinished(this);
        }
    };

    /**
     * Fires after the delay set in scheduleTimeout unless cancelTimeout removes it first; the
     * release goes through the queue, so it waits for any running task.
     */
    private final ActivityTimerTask timeoutTask = new ActivityTimerTask() {
        @Override
        public void onTimeout() {
            // 超时后提交释放位图的任务
            addTask(drawTask);
        }
    };

    private final WeakReference<Activity> activityRef;

    public DrawExecutor(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Clears the fields first so getBitmap and getCanvas return null at once, then recycles the
     * old bitmap on a background thread; with no bitmap it only clears the canvas.
     */
    private void recycleBitmap() {
        canvas = null;
        Bitmap old = bitmap;
        bitmap = null;

        if (null != old) {
            KotlinUtils.INSTANCE.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    BitmapUtils.recycle(old);
                }
            });
        }
    }

    @WorkerThread
    private void prepareBitmap() {
        // Page turn mode 1 wants RGB_565 and every other mode ARGB_8888; a missing bitmap, or one
        // whose config differs, is replaced from BitmapPool along with a new canvas, otherwise the
        // existing pair is reused.
        Bitmap.Config config = ReadSettings.getInstance().getPageTurnMode() == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        if (bitmap == null || bitmap.getConfig() != config) {
            BitmapUtils.recycle(bitmap);
            bitmap = BitmapPool.obtainBitmap();
            // 用以绘制用Bitmap
            canvas = new Canvas(bitmap);
        }
    }

    /**
     * drawTask skips bitmap preparation because it releases the bitmap. A failure in prepareBitmap
     * is logged and the task still runs in finally; a throw from execute, or from scheduling
     * itself, is logged and the task is finished here so the queue cannot stall.
     */
    private void runTaskSafely(@NonNull DrawTask task) {
        try {
            KotlinUtils.INSTANCE.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (task != drawTask) {
                            prepareBitmap();
                        }
                    } catch (Throwable t) {
                        LogHelper.logException(t);
                        AnalyticsReporter.reportException(t);
                    } finally {
                        try {
                            task.execute();
                        } catch (Exception e) {
                            LogHelper.logException(e);
                            AnalyticsReporter.reportException(e);
                            onTaskFinished(task);
                        }
                    }
                }
            });
        }catch (Exception error) {
            LogHelper.logException(error);
            AnalyticsReporter.reportException(error);
            onTaskFinished(task);
        }
    }

    private void tryStartNext() {
        // Unlocked pre-check; startNextTask checks currentTask again under its own lock.
        if (null == currentTask) {
            startNextTask();
        }
    }

    public void clearTasks() {
        // Drops only waiting tasks; a running task keeps running.
        synchronized (taskQueue) {
            taskQueue.clear();
        }
    }

    /**
     * 添加任务
     *
     * @param task 任务
     */
    public void addTask(final DrawTask task) {

        synchronized (taskQueue) {
            taskQueue.add(task);
        }

        tryStartNext();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void releaseBitmap() {
        // Locks on this, as startNextTask does, so no task can be newly started between the check
        // and the direct recycle.
        synchronized (this) {
            if (currentTask == null) {
                recycleBitmap();
            } else {
                // A task is drawing; release after it finishes.
                addTask(drawTask);
            }
        }
    }

    /** Drops the queued tasks and the bitmap when the page view goes away. */
    public void destroy() {
        // Clearing first also drops any queued release; releaseBitmap then recycles at once or
        // queues a fresh release behind the running task.
        clearTasks();
        releaseBitmap();
    }

    public void scheduleTimeout() {
        // Posts timeoutTask on the activity held weakly, with a delay of 15 * 1000; if it fires, a
        // bitmap release is queued.
        ThreadHelper.postDelayedOnActivity(activityRef.get(), timeoutTask, 15 * 1000);
    }

    public void cancelTimeout() {
        ThreadHelper.removeOnActivity(activityRef.get(), timeoutTask);
    }

    public void onTaskFinished(DrawTask finished) {
        // The argument is not checked: whichever task calls this clears currentTask, and the next
        // queued task starts unless paused.
        currentTask = null;
        tryStartNext();
    }

    public void pause() {
        // Only stops new tasks from being polled; the running task is not interrupted.
        paused = true;
    }

    public void removeTask(DrawTask task) {
        synchronized (taskQueue) {
            taskQueue.remove(task);
        }
    }

    public void resume() {
        // Starts the next task at once if none is running.
        paused = false;
        tryStartNext();
    }

    /**
     * 开启下个任务
     */
    protected synchronized void startNextTask() {
        // Synchronized on this so two callers cannot both see currentTask as null and start two
        // tasks; it returns early while busy, while paused, or when the queue is empty.
        if (currentTask != null) {
            return;
        }

        if (paused) {
            return;
        }

        try {
            synchronized (taskQueue) {
                currentTask = taskQueue.poll();
            }

            if (null == currentTask) {
                return;
            }

            runTaskSafely(currentTask);
        } catch (Throwable e) {

            LogHelper.logException(e);
        }
    }

    /**
     * Counts waiting tasks only, not the current one.
     */
    public int getTaskCount() {
        synchronized (taskQueue) {
            return taskQueue.size();
        }
    }
}
