package com.tormelin.bookread.text;

import android.content.Context;
import android.widget.PopupWindow;

/** The reading task popup; it reloads its tasks after one was completed. */
public class ReadTaskPopupWindow extends PopupWindow {

    private final Runnable reload;

    /** reload fetches the task list again and rebinds the popup. */
    public ReadTaskPopupWindow(Context context, Runnable reload) {
        super(context);
        this.reload = reload;
    }

    public void refreshTask() {
        if (reload != null) {
            reload.run();
        }
    }
}
