package com.tormelin.commonlib.common;

/** Pieces shared by the popups that point at an anchor with an arrow. */
public class ArrowPopups {

    /** A popup whose arrow can point up or down at its anchor. */
    public interface ArrowPopupCallback {
        void showArrowTop();

        void showArrowDown();

        /** Moves the arrow over the middle of an anchor anchorWidth wide, offsetX from the left. */
        void setArrowOffset(int offsetX, int anchorWidth);
    }
}
