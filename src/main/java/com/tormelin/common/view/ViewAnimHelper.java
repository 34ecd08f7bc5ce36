package com.tormelin.common.view;

import android.transition.TransitionManager;
import android.view.ViewGroup;

public class ViewAnimHelper {

    /**
     * Animates the group's children from where they are now to where the next layout puts them
     * (added, removed or resized). Works for any group, a RecyclerView included.
     */
    public static void playLayoutAnim(ViewGroup group) {
        if (group == null) {
            return;
        }
        TransitionManager.beginDelayedTransition(group);
    }
}
