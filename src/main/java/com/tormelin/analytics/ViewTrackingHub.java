/*
 * Static relay for view clicks and exposures: each call reads the single installed listener into a
 * local and forwards to it, or does nothing while none is set. setListener replaces the listener,
 * and passing null switches tracking off.
 */
package com.tormelin.analytics;

import android.view.View;

import com.tormelin.tracking.TrackingExtra;

/**
 * view 统一跟踪
 */
public class ViewTrackingHub {
    private static ViewTrackingListener listener;

    public static void onViewClick(View view, String trackPosInfo) {
        ViewTrackingListener l = listener;
        if (l != null) {
            l.onClick(view, trackPosInfo);
        }
    }

    public static void onViewExposure(View view, String trackPosInfo, String viewId, boolean visible, TrackingExtra extra) {
        ViewTrackingListener l = listener;
        if (l != null) {
            l.onExposure(view, trackPosInfo, viewId, visible, extra);
        }
    }

    public static void setListener(ViewTrackingListener l) {
        listener = l;
    }

    public interface ViewTrackingListener {
        void onClick(View view, String trackPosInfo);

        void onExposure(View view, String trackPosInfo, String viewId, boolean visible, TrackingExtra extra);
    }
}
