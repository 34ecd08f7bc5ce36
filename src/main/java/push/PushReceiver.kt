package push

import android.app.Application
import com.fenberen.push.base.CustomViewData
import com.fenberen.push.base.PushMessage
import com.tormelin.push.NotifyCustomContentViewHelper

/** Handles a received push message. */
object PushReceiver {
    /** Shows the notification described by the message's raw JSON data. */
    @JvmStatic
    fun handle(application: Application, message: PushMessage, rawData: String?) {
        if (rawData.isNullOrEmpty()) return
        NotifyCustomContentViewHelper.push(CustomViewData(rawData))
    }
}
