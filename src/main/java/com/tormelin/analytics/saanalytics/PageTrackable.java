package com.tormelin.analytics.saanalytics;

/** A screen with its own analytics page id and title. */
public interface PageTrackable {
    String getPageId();

    CharSequence getTitle();
}
