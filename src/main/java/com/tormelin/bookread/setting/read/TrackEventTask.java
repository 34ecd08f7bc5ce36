/*
 * When run, puts the key and value into a Bundle and sends them as one analytics event under the
 * event id. As a Runnable it can be queued instead of reporting on the caller's thread.
 */
package com.tormelin.bookread.setting.read;

import android.os.Bundle;

import com.tormelin.bookread.ReaderApp;
import com.tormelin.commonlib.analytics.AnalyticsManager;

/** Reports one reader setting change: the new value under the event and its key. */
public class TrackEventTask implements Runnable {

    public final String data;

    public final String eventId;

    public final String eventKey;

    public TrackEventTask(String data, String eventId, String eventKey) {
        this.data = data;
        this.eventId = eventId;
        this.eventKey = eventKey;
    }

    @Override
    public void run() {
        Bundle params = new Bundle();
        params.putString("key", eventKey);
        params.putString("value", data);
        AnalyticsManager.getAnalyticsApi().onEvent(ReaderApp.getContext(), eventId, params);
    }
}
