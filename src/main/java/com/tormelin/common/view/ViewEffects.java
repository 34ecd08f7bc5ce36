/*
 * Forwards to ViewAnimHelper.playLayoutAnim, which ignores a null group.
 */
package com.tormelin.common.view;

import android.view.ViewGroup;

public class ViewEffects {

    /** See ViewAnimHelper.playLayoutAnim. */
    public static void animateLayout(ViewGroup group) {
        ViewAnimHelper.playLayoutAnim(group);
    }
}
