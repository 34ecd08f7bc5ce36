package com.tormelin.common.view;

import android.animation.LayoutTransition;
import android.view.ViewGroup;

public class ViewAnimHelper {

    /** Animates the group's children as they are added, removed or change size. */
    public static void playLayoutAnim(ViewGroup group) {
        if (group == null) {
            return;
        }
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        group.setLayoutTransition(transition);
    }
}
