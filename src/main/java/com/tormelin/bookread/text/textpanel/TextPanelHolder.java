package com.tormelin.bookread.text.textpanel;

import android.app.Activity;

/** The listening panel of the reader; it tells its listener when it is shown again. */
public class TextPanelHolder {

    private final Activity activity;

    private TextPanelHelper.Listener listener;

    public TextPanelHolder(Activity activity) {
        this.activity = activity;
    }

    public void setListener(TextPanelHelper.Listener listener) {
        this.listener = listener;
    }

    /** The reader resumed: the panel is shown again. */
    public void resume() {
        if (listener != null && !activity.isFinishing()) {
            listener.onPanelShown();
        }
    }

    /** The reader stopped: the panel is hidden. */
    public void stop() {
        if (listener != null) {
            listener.onPanelHidden();
        }
    }
}
