/*
 * Builds a vertical panel with a speed slider from 0 to 10 and a cancel-labelled button, and adds
 * it at the bottom of the given root. A showing flag is kept in step with the panel's visibility
 * by setShowing, dismiss and release. setShowing(true) reports the start of auto scroll; dismiss
 * reports the stop and then the dismissal, and does nothing when the panel is hidden. While shown,
 * drags move the panel upward only. release hides it, drops the listener and takes the panel out
 * of its parent.
 */
package com.tormelin.bookread.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The auto-scroll panel of the reader, laid over the reading view: a speed slider and a stop
 * button. It can be dragged while shown; its events go to the listener.
 */
public class CommonDialogHelper {

    public interface Listener {
        void onSpeedChanged(int rollingSpeed);

        void onOrientationSwitched();

        void onAutoScrollStart(View view, boolean isToast, boolean isPrepareAutoScroll);

        void onModeChanged(int mode);

        void onAutoScrollStop(View view, boolean isToast);

        void onDismissed();
    }

    private final LinearLayout panel;

    private Listener listener;

    private boolean showing;

    private PointF dragStart;

    private CommonDialogHelper(Activity activity, ViewGroup root) {
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xEE222222);
        SeekBar speed = new SeekBar(activity);
        speed.setMax(10);
        speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only moves made by the user are reported, so setting the progress from code does
                // not call onSpeedChanged.
                if (fromUser && listener != null) {
                    listener.onSpeedChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Button stop = new Button(activity);
        stop.setText(android.R.string.cancel);
        stop.setTextColor(Color.WHITE);
        stop.setOnClickListener(v -> dismiss(true));
        panel.addView(speed);
        panel.addView(stop);
        panel.setVisibility(View.GONE);
        // With a null root the panel is built but not added to any view here.
        if (root != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            root.addView(panel, lp);
        }
    }

    public static CommonDialogHelper create(Activity activity, ViewGroup root) {
        return new CommonDialogHelper(activity, root);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean show) {
        showing = show;
        panel.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && listener != null) {
            listener.onAutoScrollStart(panel, false, false);
        }
    }

    /** Moves the panel with a drag; start is true on the first point of the drag. */
    public void onDrag(PointF point, boolean start) {
        if (point == null || !showing) {
            return;
        }
        // The first point stores the finger's y minus the current translation, so a new drag
        // continues from where the panel was left instead of jumping back.
        if (start || dragStart == null) {
            dragStart = new PointF(point.x, point.y - panel.getTranslationY());
            return;
        }
        // Example: dragStart.y 500 and the finger at 420 give a translation of -80, upward; at 560
        // the result 60 is clamped to 0, so the panel never goes below its bottom position.
        panel.setTranslationY(Math.min(0, point.y - dragStart.y));
    }

    /** Stops auto scroll and hides the panel; isToast tells the listener to show a tip. */
    public void dismiss(boolean isToast) {
        if (!showing) {
            return;
        }
        // The flag is cleared before the listener runs, so a call back into dismiss from the
        // listener returns at once.
        setShowingQuiet();
        if (listener != null) {
            listener.onAutoScrollStop(panel, isToast);
            listener.onDismissed();
        }
    }

    /**
     * Hides the panel and clears the flag without calling the listener; dismiss and release share
     * it.
     */
    private void setShowingQuiet() {
        showing = false;
        panel.setVisibility(View.GONE);
    }

    public void release() {
        setShowingQuiet();
        // release tells the listener nothing, even when the panel was shown.
        listener = null;
        if (panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }
}
