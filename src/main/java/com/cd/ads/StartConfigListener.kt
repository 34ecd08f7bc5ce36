package com.cd.ads

import com.tormelin.shennong.config.IMatrixConfigListener

/** Loads the saved ad-status data once the monitoring switches have been read. */
class StartConfigListener : IMatrixConfigListener {
    override fun onLoaded() {
        AdsControl.loadLastReduceData()
    }

    override fun onChanged() {
        AdsControl.loadLastReduceData()
    }
}
