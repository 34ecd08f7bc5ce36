package adtimeout

import com.cd.ads.AdsControl

/** An ad request got no answer in time: the waiting ad callback is told it timed out. */
object AdTimeout {
    fun onTimeout() {
        AdsControl.notifyCallback(true)
    }
}
