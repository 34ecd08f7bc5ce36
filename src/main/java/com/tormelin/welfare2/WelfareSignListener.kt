package com.tormelin.welfare2

import androidx.fragment.app.FragmentActivity

/** Told after the user has signed in on the welfare page. */
interface WelfareSignListener {
    fun onActivity(activity: FragmentActivity?)
}
