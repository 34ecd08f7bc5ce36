/*
 * Translates the phone state broadcast for the listener: ringing interrupts playback, off-hook
 * suspends it and idle recovers it.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/** Pauses listening while the phone rings or a call is on, and resumes when it is idle again. */
public class PhoneStateReceiver extends BroadcastReceiver {

    private PlayStateNotifier.Listener listener;

    public void setListener(PlayStateNotifier.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener, or for any other broadcast, nothing happens.
        if (listener == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A state that is none of the three below is ignored.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            listener.onInterrupted();
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            listener.onSuspended();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            listener.onRecovered();
        }
    }
}
