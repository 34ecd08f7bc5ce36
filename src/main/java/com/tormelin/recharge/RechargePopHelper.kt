package com.tormelin.recharge

import android.view.View
import java.util.WeakHashMap

/** Keeps the discount pop view each recharge popup is showing. */
object RechargePopHelper {
    private val pops = WeakHashMap<RechargePopHost, View>()

    fun onPopShown(host: RechargePopHost, popView: View) {
        pops[host] = popView
    }

    fun onPopDismissed(host: RechargePopHost) {
        pops.remove(host)
    }

    /** The host's discount pop is on screen. */
    @JvmStatic
    fun isShowing(host: RechargePopHost): Boolean = pops[host]?.isShown == true
}
