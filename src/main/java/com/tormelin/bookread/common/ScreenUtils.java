package com.tormelin.bookread.common;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.tormelin.bookread.setting.ReadSettings;

public class ScreenUtils {

    /** Hides the status bar when the reader is set to full screen, shows it otherwise. */
    public static void applyFullScreen(Activity activity) {
        if (ReadSettings.getInstance().isFullScreen()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
