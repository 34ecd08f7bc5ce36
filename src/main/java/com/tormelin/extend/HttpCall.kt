/*
 * Abstract ProxyCall base that holds a request's coroutine job and a SynResponseData callback.
 * Cancel logs the job state in debug mode, cancels and drops the job, then defers to
 * ProxyCall.cancel.
 */
package com.tormelin.extend

import app.net.response.ProxyCall
import app.net.response.SynResponseData
import com.tormelin.net.app.NetInit
import com.tormelin.net.utils.NetLog
import kotlinx.coroutines.Job

internal abstract class HttpCall<T> @JvmOverloads constructor(
    var job: Job? = null,
    var callback: SynResponseData? = null
) : ProxyCall<T>() {
    override fun cancel() {
        if (NetInit.debug) {
            job?.let { realJob ->
                if (NetInit.debug) {
                    NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>JobHttpCall before cancel job===isCancelled:${realJob.isCancelled}, isActive:${realJob.isActive}, isCompleted:${realJob.isCompleted}")
                }
            }
        }
        this.job?.cancel()
        // Clearing the reference means later cancels only run the base cancel.
        this.job = null
        super.cancel()
    }
}
