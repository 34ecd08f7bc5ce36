package com.tormelin.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/** The comment entry of the reader menu: a count badge that runs an action when tapped. */
public class ReaderMenu {

    private final View rootView;

    private final TextView countView;

    public ReaderMenu(View rootView, TextView countView) {
        this.rootView = rootView;
        this.countView = countView;
    }

    public View getRootView() {
        return rootView;
    }

    /** Shows the count; an empty count hides the badge. */
    public void setCount(String count) {
        countView.setText(count);
        countView.setVisibility(TextUtils.isEmpty(count) ? View.GONE : View.VISIBLE);
    }

    /** The listener runs on tap; the view is tagged with the action so the listener can run it. */
    public void setClickListener(String ndAction, View.OnClickListener listener) {
        rootView.setTag(ndAction);
        rootView.setOnClickListener(listener);
    }

    public void destroy() {
        rootView.setOnClickListener(null);
    }
}
