package com.tormelin.commonlib.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One wait dialog (a spinner that cannot be cancelled by the user) per activity.
 */
public class WaitDialogHelper {
    private static final Map<Activity, Dialog> DIALOGS = new WeakHashMap<>();

    public static void show(Activity activity) {
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        Dialog dialog = DIALOGS.get(activity);
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            DIALOGS.put(activity, dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hide(Activity activity) {
        Dialog dialog = DIALOGS.get(activity);
        if (dialog != null && dialog.isShowing() && !ActivityUtils.isInvalid(activity)) {
            dialog.dismiss();
        }
    }

    public static boolean isShowing(Activity activity) {
        Dialog dialog = DIALOGS.get(activity);
        return dialog != null && dialog.isShowing();
    }

    /** Dismisses and forgets the activity's dialog, for example when it is destroyed. */
    public static void release(Activity activity) {
        Dialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
