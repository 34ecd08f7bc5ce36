/*
 * OkHttp interceptor that strips the three per-request timeout headers from the outgoing request,
 * proceeds through the chain returned by applyTimeouts, and adds a REQUEST_TIME header to the
 * response holding the network round trip in milliseconds.
 */
package app.net.interceptor

import com.tormelin.extend.HeaderKey
import com.tormelin.extend.applyTimeouts
import com.tormelin.net.app.NetInit
import com.tormelin.net.utils.NetLog
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestTimeInterceptor: Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request:Request = chain.request()
        val curTime = System.currentTimeMillis()

        val newRequest = request.newBuilder()
        // Removing these from the copy being sent means later interceptors and the server never
        // see them.
        newRequest.removeHeader(HeaderKey.CONNECTTIMEOUTMILLIS.name)
        newRequest.removeHeader(HeaderKey.READTIMEOUTMILLIS.name)
        newRequest.removeHeader(HeaderKey.WRITETIMEOUTMILLIS.name)
        // Given the original chain, whose request still carries the timeout headers.
        val targetChain = applyTimeouts(chain)
        val response: Response = targetChain.proceed(newRequest.build())
        val completeTime = (System.currentTimeMillis() - curTime)
        // Uses OkHttp's send and receive stamps, so time spent in earlier interceptors is
        // excluded; sent at 1000 and received at 1250 gives 250.
        val durationTimeMills = response.receivedResponseAtMillis - response.sentRequestAtMillis
        if(NetInit.isDebug()) {
             NetLog.log(
                ">>>>>>>>>>>>>result>>>>>>>>>" +
                        "RequestTimeInterceptor after chain.proceed completeTime:$completeTime durationTimeMills:$durationTimeMills" +
                        " chain.connectTimeoutMillis:${targetChain.connectTimeoutMillis()} chain.readTimeoutMillis:${targetChain.readTimeoutMillis()} chain.writeTimeoutMillis:${targetChain.writeTimeoutMillis()}")
        }
        // The duration is written as a decimal string on the response returned to the caller.
        return response.newBuilder().header("REQUEST_TIME", "$durationTimeMills").build()
    }

}
