/*
 * Fluent builder for an activity's status bar: it collects a colour and a hide flag, then apply
 * writes them to the window.
 */
package com.tormelin.common;

import android.app.Activity;
import android.view.WindowManager;

/** Colour and visibility of an activity's status bar. */
public class SystemBarStyle {

    public static class Builder {
        private final Activity activity;
        /**
         * Null until set, so apply leaves the window's colour alone unless a colour was given.
         */
        private Integer statusBarColor;
        private boolean hideStatusBar;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder with(Activity activity) {
            return new Builder(activity);
        }

        public Builder setStatusBarColor(int color) {
            statusBarColor = color;
            return this;
        }

        public Builder hideStatusBar() {
            hideStatusBar = true;
            return this;
        }

        public void apply() {
            if (statusBarColor != null) {
                activity.getWindow().setStatusBarColor(statusBarColor);
            }
            // The fullscreen flag is always written: a builder without hideStatusBar clears a flag
            // that was set earlier.
            if (hideStatusBar) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
