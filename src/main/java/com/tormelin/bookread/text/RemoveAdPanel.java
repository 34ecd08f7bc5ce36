package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.bookread.setting.ReadSettings;

/** The "remove ads" entry of the reader menu; it follows the day or night mode. */
public class RemoveAdPanel {

    private final View panel;

    public RemoveAdPanel(View panel) {
        this.panel = panel;
    }

    /** Refreshes the entry when the menu opens. */
    public void update() {
        if (panel != null) {
            panel.setAlpha(ReadSettings.getInstance().isDayMode() ? 1f : 0.7f);
        }
    }
}
