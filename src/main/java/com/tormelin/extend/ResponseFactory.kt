/*
 * Builds synthetic OkHttp responses for a given request. It can wrap bytes in a 200 success,
 * produce an error response with code 10030 and an empty body, or copy an existing response with
 * its body replaced.
 */
package com.tormelin.extend

import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

internal class ResponseFactory {

    companion object {

        fun createSuccessResponse(
            request: Request,
            byteArray: ByteArray
        ): Response {
            // No headers are set and the message is empty; protocol is fixed to HTTP/1.1.
            return Response.Builder()
                .code(200)
                .protocol(Protocol.HTTP_1_1)
                .message("")
                .body(byteArray.toResponseBody())
                .request(request)
                .build()
        }
        fun createNetworkErrorResponse(
            request: Request,
        ): Response {
            return Response.Builder()
                .code(10030)
                .protocol(Protocol.HTTP_1_1)
                .message("network not alive")
                .body(ByteArray(0).toResponseBody())
                .request(request)
                .build()
        }
        /**
         * Code, protocol, message and headers come from response, but the request is the one
         * passed in. A null bs gives an empty body, and response's own body is neither read nor
         * closed here.
         */
        fun rebuildResponseWithBody(request: Request, response: Response, bs: ByteArray?): Response {
            return Response.Builder()
                .code(response.code)
                .protocol(response.protocol)
                .message(response.message)
                .headers(response.headers)
                .body(bs?.toResponseBody() ?: ByteArray(0).toResponseBody())
                .request(request)
                .build()
        }
    }

}
