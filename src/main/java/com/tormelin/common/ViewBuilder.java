package com.tormelin.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

/**
 * Lays a screen out under a transparent status bar: apply makes the bar transparent and the
 * content draw behind it, and sizes the given status bar view to the bar's height so content
 * starts below it.
 */
public class ViewBuilder {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static ViewBinder with(Activity activity) {
        return new ViewBinder(activity, null);
    }

    public static class ViewBinder {
        private final Activity activity;
        private final Fragment fragment;
        private int statusBarViewId = View.NO_ID;

        ViewBinder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public static ViewBinder with(Activity activity) {
            return new ViewBinder(activity, null);
        }

        public static ViewBinder with(Fragment fragment) {
            return new ViewBinder(fragment.getActivity(), fragment);
        }

        public static ViewBinder of(Activity activity) {
            return with(activity);
        }

        /** The view (by id) that stands in for the status bar. */
        public ViewBinder statusBarView(int viewId) {
            statusBarViewId = viewId;
            return this;
        }

        /** Kept for the call chains that configure before applying; the defaults need nothing. */
        public ViewBinder configure() {
            return this;
        }

        public void apply() {
            if (activity == null) {
                return;
            }
            Window window = activity.getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (statusBarViewId != View.NO_ID) {
                View root = fragment != null && fragment.getView() != null ? fragment.getView() : window.getDecorView();
                View bar = root.findViewById(statusBarViewId);
                if (bar != null) {
                    ViewGroup.LayoutParams params = bar.getLayoutParams();
                    params.height = getStatusBarHeight(activity);
                    bar.setLayoutParams(params);
                }
            }
        }

        public void build() {
            apply();
        }
    }

    /** ViewBinder under the name some screens use. */
    public static class Builder extends ViewBinder {
        Builder(Activity activity) {
            super(activity, null);
        }
    }
}
