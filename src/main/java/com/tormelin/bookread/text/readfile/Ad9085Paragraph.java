/*
 * A paragraph whose view is an inflated ScoreInfoView, bound to the Response9085Data and given
 * this paragraph. Each onShow restarts a delayed hint on a main-thread handler. cancelWork drops
 * the pending hint, and stopAnimation also clears a pulse that is already running.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.textpanel.TextPanel2;

/**
 * The chapter rating at the chapter end (9085 data). A few seconds after it is shown without
 * being rated, it pulses to draw attention; a rating cancels that.
 */
public class Ad9085Paragraph extends BaseParagraph<ScoreInfoView> {

    private static final long HINT_DELAY_MS = 3000;

    private final Response9085Data data;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable hint = new Runnable() {
        @Override
        public void run() {
            if (itemView != null) {
                // Alpha runs from 1 to 0.5 over 500 ms, reversing with a repeat count of 3. That
                // is four runs, about 2 s of pulsing in total.
                Animation pulse = new AlphaAnimation(1f, 0.5f);
                pulse.setDuration(500);
                pulse.setRepeatMode(Animation.REVERSE);
                pulse.setRepeatCount(3);
                itemView.startAnimation(pulse);
            }
        }
    };

    public Ad9085Paragraph(Context context, StringBuffer content, TextPanel2 panel, Response9085Data data) {
        super(context, content, panel.getWidth());
        this.data = data;
    }

    /**
     * The copy shares the data reference but gets its own handler and hint. Cancelling one
     * paragraph's hint therefore leaves the other's pending pulse untouched.
     */
    public Ad9085Paragraph(Ad9085Paragraph copy) {
        super(copy);
        this.data = copy.data;
    }

    @Override
    ScoreInfoView createView(Context context) {
        return (ScoreInfoView) LayoutInflater.from(context).inflate(R.layout.layout_chapter_score, null);
    }

    @Override
    void bindView(ScoreInfoView view) {
        view.setParagraph(this);
        view.bindData(data);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Removing first keeps only one hint pending, so repeated onShow calls restart the 3 s
        // delay instead of stacking pulses.
        handler.removeCallbacks(hint);
        handler.postDelayed(hint, HINT_DELAY_MS);
    }

    /** Stops the pending attention pulse. */
    @Override
    public void cancelWork() {
        super.cancelWork();
        handler.removeCallbacks(hint);
    }

    public void stopAnimation() {
        cancelWork();
        if (itemView != null) {
            itemView.clearAnimation();
        }
    }
}
