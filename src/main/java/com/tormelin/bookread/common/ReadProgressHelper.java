package com.tormelin.bookread.common;

/** Reading progress state of one reader screen. */
public class ReadProgressHelper {

    private boolean showing;

    /** The progress panel is shown. */
    public void onShow() {
        showing = true;
    }

    public void onHide() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }
}
