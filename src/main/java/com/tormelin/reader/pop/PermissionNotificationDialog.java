package com.tormelin.reader.pop;

import android.app.Activity;
import android.app.AlertDialog;

import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.reader.R;
import com.tormelin.reader.utils.NotificationUtils;
import com.tormelin.reader.viewmodel.MainViewModel;

/** Asks the user to turn notifications on; the confirm button opens the system setting. */
public class PermissionNotificationDialog {

    public static AlertDialog create(Activity activity, MainViewModel viewModel) {
        AppSettings.getInstance().setNotificationPopTime();
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.open_notification)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> NotificationUtils.openNotificationSetting())
                .setOnDismissListener(dialog -> {
                    // The request is answered: a re-created screen must not ask again.
                    if (viewModel != null) {
                        viewModel.getPermissionEvent().setValue(0);
                    }
                })
                .create();
    }

    public static void show(Activity activity, MainViewModel viewModel) {
        if (activity != null && !activity.isFinishing()) {
            create(activity, viewModel).show();
        }
    }
}
