package com.tormelin.analytics;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.tormelin.ActivityResolver;
import com.tormelin.commonlib.R;
import com.tormelin.tracking.TrackingUtils;

import org.json.JSONObject;

/**
 * Builds the track-position strings the reports take: a JSON object with the numeric "position"
 * and optional values, e.g. {"position":30010200,"data":"Title"}.
 */
public class AnalyticsEvents {
    public static final String KEY_POSITION = "position";

    private static String build(long position, String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_POSITION, position);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (!TextUtils.isEmpty(keyValues[i + 1])) {
                    json.put(keyValues[i], keyValues[i + 1]);
                }
            }
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    public static String formatPosition(long position, String data) {
        return build(position, TrackingUtils.DATA, data);
    }

    public static String buildEvent(long position, String data) {
        return formatPosition(position, data);
    }

    public static String createEventData(long position, String data) {
        return formatPosition(position, data);
    }

    public static String buildEventData(long position, String data) {
        return formatPosition(position, data);
    }

    public static String buildTrackPosition(long position, String data) {
        return formatPosition(position, data);
    }

    public static String buildClickPosition(long position, String data) {
        return formatPosition(position, data);
    }

    /** A click at position on the item at index with its value. */
    public static String buildClickPosition(long position, int index, String data) {
        return build(position, TrackingUtils.ELEMENT_POSITION, String.valueOf(index), TrackingUtils.DATA, data);
    }

    public static String buildTrackData(long position, String key, String value) {
        return build(position, key, value);
    }

    /** The exposure of one ad unit of an ad place. */
    public static String buildAdUnitEvent(long position, String adPlace, String adUnitId, int type) {
        return build(position, "ad_place", adPlace, "ad_unit_id", adUnitId, TrackingUtils.TYPE, String.valueOf(type));
    }

    /** The exposure of the ad units (comma separated) requested for an ad place. */
    public static String buildAdUnitsEvent(long position, String adPlace, String adUnitIds, int type, boolean first) {
        return build(position, "ad_place", adPlace, "ad_unit_ids", adUnitIds, TrackingUtils.TYPE,
                String.valueOf(type), "first", String.valueOf(first));
    }

    /** The position of the view's track tag (a track-position string or a number), or 0. */
    public static long getViewPosition(View view) {
        Object tag = view == null ? null : view.getTag(R.id.style_click_track_position);
        if (tag instanceof Number) {
            return ((Number) tag).longValue();
        }
        if (tag instanceof String) {
            try {
                return new JSONObject((String) tag).optLong(KEY_POSITION);
            } catch (Exception e) {
                return parse((String) tag);
            }
        }
        return 0;
    }

    /** The numeric page id of the screen the view is on, or 0. */
    public static long getPageId(View view) {
        return getPositionId(ActivityResolver.getActivityFromView(view));
    }

    public static long getPositionId(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Pair<String, String> page = TrackingUtils.getPageInfo(activity);
        return parse(page.first);
    }

    private static long parse(String text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
