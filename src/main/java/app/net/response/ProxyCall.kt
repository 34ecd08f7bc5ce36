/*
 * Call handle that can be cancelled before the real RequestCall exists: cancel records a flag, and
 * assigning call afterwards cancels it at once. Once the flag is set, isCanceled answers from it;
 * otherwise isCanceled and isExecuted ask the wrapped call, returning false when none is set.
 */
package app.net.response

import com.tormelin.net.app.NetInit
import com.tormelin.net.utils.NetLog

abstract class ProxyCall<T>: CallHandle<T> {
    /**
     * Null means cancel has not been called here; the code only ever sets it to true.
     */
    private var canceled: Boolean? = null
    var call: RequestCall? = null
        set(value) {
            field = value
            cancelIfCanceled()
        }

    // 若在设置 call 之前已被取消，则立即取消新设置的 call
    private fun cancelIfCanceled(): Unit {
        if (canceled == true) {
            if (NetInit.isDebug()) {
                NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>ProxyHttpCall onCallSet===call?.cancel:$call")
            }
            call?.cancel()
        }
    }

    override fun cancel() {
        if (isCanceled()) return

        if (NetInit.isDebug()) {
            NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>ProxyHttpCall cancel===call?.cancel:$call")
        }
        call?.cancel()
        canceled = true
    }

    override fun isCanceled(): Boolean {
        return if (canceled != null) {
            if (NetInit.isDebug()) {
                NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>ProxyHttpCall isCancelled===hasCanceled.apply:$canceled")
            }
            canceled ?: false
        } else {
            call?.isCanceled() ?: false
        }
    }

    override fun isExecuted(): Boolean {
        return call?.isExecuted() ?: false
    }
}
