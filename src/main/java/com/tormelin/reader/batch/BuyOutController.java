/*
 * Shows one buy-out offer in a host panel and tells a listener when buying it succeeds. The
 * constructor adds a single red title view with 8dp top and bottom padding and hides the panel.
 * bind shows or hides the panel for each offer and makes a tap run the offer's ndaction through
 * the activity, using one shared ActionHandler that passes a RESULT_OK message on to the listener.
 * After destroy, taps do nothing.
 */
package com.tormelin.reader.batch;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.beandata.book.BookModule;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.utils.DensityUtils;

/**
 * The book's buy-out offer in the given panel: its title, hidden without an offer. A tap runs the
 * offer's ndaction; when that reports success the listener is told.
 */
public class BuyOutController {

    public interface Listener {
        void onSuccess();
    }

    private final BaseActivity activity;
    private final ViewGroup panel;
    private final TextView title;
    private Listener listener;
    private ActionHandler handler = new ActionHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESULT_OK && listener != null) {
                listener.onSuccess();
            }
        }
    };

    public BuyOutController(BaseActivity activity, View panel) {
        this.activity = activity;
        // The panel passed in must be a ViewGroup, or this cast throws.
        this.panel = (ViewGroup) panel;
        title = new TextView(activity);
        title.setTextColor(Color.parseColor("#ff2122"));
        title.setPadding(0, DensityUtils.dp2px(8f), 0, DensityUtils.dp2px(8f));
        this.panel.addView(title);
        this.panel.setVisibility(View.GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bind(BookModule.BuyOutPriceInfo info) {
        panel.setVisibility(info == null ? View.GONE : View.VISIBLE);
        if (info == null) {
            return;
        }
        title.setText(info.title);
        // Each bind replaces the click listener, so a tap runs the action of the offer bound last.
        panel.setOnClickListener(v -> {
            // destroy sets handler to null, so taps after destroy are ignored.
            if (handler != null) {
                activity.executeNdAction(info.ndaction, handler);
            }
        });
    }

    public void destroy() {
        if (handler != null) {
            // Passing null removes every pending message and callback, so a late result cannot
            // reach a listener.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        listener = null;
    }
}
