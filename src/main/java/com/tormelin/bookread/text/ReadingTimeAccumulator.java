/*
 * Counts whole seconds on the main thread with a one-second tick that reposts itself only while
 * running, visible, not paused and the activity is not finishing. Every state change goes through
 * schedule, which drops any pending tick and posts a fresh one when counting is allowed. Each
 * request sends the total seconds and resets the unreported count, so a timed report follows only
 * after 60 counted seconds without any other request. stop sends one last request when seconds
 * remain unreported. Requests need a book id, and only successful answers reach the callback.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.tormelin.beandata.read.Response_500431;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.welfare.data.BaseData;

import request.RequestBuilder;

/**
 * Counts the time spent reading while the reader is shown and running, and asks the server for
 * the reading-time task state (500431) with it: when a book is bound, on each new chapter and
 * every minute. Answers go to the callback.
 */
public class ReadingTimeAccumulator {

    public interface Callback {
        void onResponse(Response_500431 response);
    }

    private static final long TICK_MS = 1000;

    /**
     * After this many counted seconds without a request, the tick sends one.
     */
    private static final int REPORT_EVERY_SECONDS = 60;

    private final Activity activity;

    private final Callback callback;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String bookId;

    private String readFrom;

    private boolean running;

    private boolean visible = true;

    private boolean paused;

    /**
     * Total counted seconds, sent as readTime; only reset clears it.
     */
    private int seconds;

    /**
     * Seconds counted since the last request; request sets it back to 0.
     */
    private int unreported;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // When counting is not allowed the tick does not repost itself; schedule posts it
            // again once all conditions hold.
            if (counting()) {
                seconds++;
                // For example, a chapter request at second 30 clears unreported, so the next timed
                // request comes at second 90.
                if (++unreported >= REPORT_EVERY_SECONDS) {
                    request();
                }
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public ReadingTimeAccumulator(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private boolean counting() {
        return running && visible && !paused && !activity.isFinishing();
    }

    private void schedule() {
        // Removing first keeps at most one tick pending, so repeated state changes do not make the
        // count run faster.
        handler.removeCallbacks(tick);
        if (counting()) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void bind(String bookId, String readFrom) {
        this.bookId = bookId;
        this.readFrom = readFrom;
        request();
    }

    /** Refreshes the task state after the balance or the shown panels changed. */
    public void update(String bookId, boolean lowBalance, boolean show) {
        this.bookId = bookId;
        // Going through setVisible starts or stops the tick at once.
        setVisible(show);
        request();
    }

    public void onChapterShown(BookChapterInfo chapter) {
        if (chapter != null && chapter.bookId != null) {
            bookId = chapter.bookId;
        }
        request();
    }

    public void setRunning(boolean running) {
        this.running = running;
        schedule();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        schedule();
    }

    public void pause() {
        paused = true;
        schedule();
    }

    public void resume() {
        paused = false;
        schedule();
    }

    /** Starts counting again from zero. */
    public void reset() {
        // The tick is left as it is, so counting continues from zero if it was on.
        seconds = 0;
        unreported = 0;
    }

    public void stop() {
        running = false;
        // Clearing running and removing the tick ends counting even while the activity stays
        // visible.
        handler.removeCallbacks(tick);
        if (unreported > 0) {
            request();
        }
    }

    private void request() {
        // With no book bound, nothing is sent and unreported keeps growing.
        if (bookId == null) {
            return;
        }
        // This is cleared before the send, so a failed request does not make the timer resend
        // sooner; seconds still holds the total.
        unreported = 0;
        RequestBuilder builder = new RequestBuilder();
        builder.put("bookId", bookId);
        builder.put("readTime", seconds);
        if (readFrom != null) {
            builder.put("from", readFrom);
        }
        HttpHelper.Companion.getInstance().create().responseType(Response_500431.class).params(builder).protocol(500431)
                .callback(new HttpCallback<BaseData<Response_500431>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Response_500431> data) {
                        // Only status 10000 with a body reaches the callback; onError does
                        // nothing.
                        if (data != null && data.StatusCode == 10000 && data.get() != null && callback != null) {
                            callback.onResponse(data.get());
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                    }
                }).execute();
    }
}
