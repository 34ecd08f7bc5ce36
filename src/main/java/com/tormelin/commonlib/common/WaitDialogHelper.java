/*
 * Keeps at most one spinner dialog for each activity, which the user cannot cancel, and shows,
 * hides or forgets it on request. The map holds activities as weak keys and dialogs through weak
 * references, so an entry never keeps either alive. A dialog that has been collected reads as
 * absent, and show then builds a new one.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One wait dialog (a spinner that cannot be cancelled by the user) per activity.
 */
public class WaitDialogHelper {
    /**
     * Weak keys drop an entry once its activity is collected; release removes it earlier.
     */
    private static final Map<Activity, WeakReference<Dialog>> DIALOGS = new WeakHashMap<>();

    private static Dialog dialogOf(Activity activity) {
        WeakReference<Dialog> ref = DIALOGS.get(activity);
        return ref == null ? null : ref.get();
    }

    public static void show(Activity activity) {
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        // Reuses the stored dialog, so repeated show calls on one activity never stack spinners.
        Dialog dialog = dialogOf(activity);
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            DIALOGS.put(activity, new WeakReference<>(dialog));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hide(Activity activity) {
        Dialog dialog = dialogOf(activity);
        // The dialog is dismissed only while ActivityUtils accepts the activity; either way it
        // stays in the map for the next show.
        if (dialog != null && dialog.isShowing() && !ActivityUtils.isInvalid(activity)) {
            dialog.dismiss();
        }
    }

    public static boolean isShowing(Activity activity) {
        Dialog dialog = dialogOf(activity);
        return dialog != null && dialog.isShowing();
    }

    /** Dismisses and forgets the activity's dialog, for example when it is destroyed. */
    public static void release(Activity activity) {
        WeakReference<Dialog> ref = DIALOGS.remove(activity);
        Dialog dialog = ref == null ? null : ref.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
