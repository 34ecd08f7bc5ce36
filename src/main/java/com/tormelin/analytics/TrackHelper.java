package com.tormelin.analytics;

/** Click reports, and the position of the last tap that opens another screen. */
public class TrackHelper {
    private static long position;

    public static void setPosition(long pos) {
        position = pos;
    }

    public static long getPosition() {
        return position;
    }

    public static void trackClick(long pos) {
        AnalyticsReporter.reportClickPositionId(pos);
    }
}
