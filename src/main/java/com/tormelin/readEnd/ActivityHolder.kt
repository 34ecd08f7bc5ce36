/*
 * Wraps one Activity given at construction and returns that same reference.
 */
package com.tormelin.readEnd

import android.app.Activity

internal class ActivityHolder(activity: Activity) {

    private val activity: Activity = activity

    fun getActivity(): Activity {
        return activity
    }

}
