/*
 * SnNetworHelper calls onForeground when the first activity starts and onBackground when the last
 * one stops.
 */
package com.tormelin.shennong.app

import android.content.Intent

interface IOnAppStatusChangedListener {
    fun onForeground(activity: Intent?)

    fun onBackground(activity: Intent?)
}
