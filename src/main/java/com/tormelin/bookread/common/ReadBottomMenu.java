package com.tormelin.bookread.common;

import android.view.View;

/** The reader's bottom menu; its auto scroll button shows whether auto scroll runs. */
public class ReadBottomMenu {

    private final View autoScrollButton;

    public ReadBottomMenu(View autoScrollButton) {
        this.autoScrollButton = autoScrollButton;
    }

    public void setAutoScroll(boolean on) {
        if (autoScrollButton != null) {
            autoScrollButton.setSelected(on);
        }
    }
}
