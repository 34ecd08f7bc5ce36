/*
 * Adapts a coroutine job and a download result to ProxyCall: the call's data is the saved file
 * path, and cancelling stops the job before the base cancel runs.
 */
package com.tormelin.extend

import app.net.response.ProxyCall
import com.tormelin.net.app.NetInit
import com.tormelin.net.utils.NetLog
import kotlinx.coroutines.Job

internal class DownloadCall @JvmOverloads constructor(
    var job: Job? = null,
    var response: DownResponseData? = null
) : ProxyCall<String>() {


    /**
     * Null while response is null or its filePath is null.
     */
    override fun getData(): String? {
        return response?.filePath
    }

    override fun cancel() {
        if (NetInit.debug){
            job?.let { realJob ->
                if (NetInit.debug) {
                    NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>JobDownloadCall before cancel job===isCancelled:${realJob.isCancelled}, isActive:${realJob.isActive}, isCompleted:${realJob.isCompleted}")
                }
            }
        }
        this.job?.cancel()
        // With the reference cleared, a repeated cancel skips the job and only reaches the base
        // cancel.
        this.job = null
        super.cancel()
    }
}
