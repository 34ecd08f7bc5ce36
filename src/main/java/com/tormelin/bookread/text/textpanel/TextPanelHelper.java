package com.tormelin.bookread.text.textpanel;

/** Events of the listening panel. */
public class TextPanelHelper {

    public interface Listener {
        void onPanelShown();

        void onPanelHidden();
    }
}
