package com.tormelin.commonlib.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an activity's popups one at a time: an enqueued popup shows when the ones before it
 * have been dismissed.
 */
public class AbsPopupWindowManager {
    private final List<AbsPopupWindow<?>> queue = new ArrayList<>();

    public void enqueue(AbsPopupWindow<?> popup) {
        if (queue.contains(popup)) {
            return;
        }
        queue.add(popup);
        if (queue.size() == 1) {
            popup.showFromQueue();
        }
    }

    /** Removes a dismissed popup and shows the next one. */
    public void remove(AbsPopupWindow<?> popup) {
        boolean wasShowing = !queue.isEmpty() && queue.get(0) == popup;
        queue.remove(popup);
        if (wasShowing && !queue.isEmpty()) {
            queue.get(0).showFromQueue();
        }
    }
}
