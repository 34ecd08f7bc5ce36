/*
 * Wraps a request body so that its upload progress reaches a ProgressListener on the main thread.
 * Content length and type come unchanged from the wrapped body. For a real sink, writeTo routes
 * the inner body through a buffered ProgressSink. That sink forwards each chunk to the real sink,
 * adds its size to a running total, and posts a callback through the main-looper handler.
 */
package com.tormelin.net.retrofit

import android.os.Handler
import android.os.Looper
import java.io.IOException
import listener.ProgressListener
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

/**
 * 基于Okio的包装类，用于获取上传进度
 */
class ProgressRequestBody(
    private val requestBody: RequestBody,
    private val listener: ProgressListener?
) :
    RequestBody() {
    private var bufferedSink: BufferedSink? = null
    var handler = Handler(Looper.getMainLooper())

    private fun wrapSink(sink: Sink): Sink {
        return ProgressSink(sink)
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Writes into an in-memory Buffer skip the progress wrapper, so they report no progress.
        if (sink is Buffer) {
            requestBody.writeTo(sink)
        } else {
            // Each real write gets its own wrapping sink on the sink given, so a body written
            // again (e.g. on a retry) reaches the new connection and counts from 0.
            bufferedSink = wrapSink(sink).buffer()
            requestBody.writeTo(bufferedSink!!)
            // Bytes still held by the buffered wrapper pass through ProgressSink only on flush;
            // without it the last chunk could go uncounted and unsent.
            bufferedSink!!.flush()
        }
    }

    inner class ProgressSink constructor(delegate: Sink) :
        ForwardingSink(delegate) {
        var contentLength: Long = 0
        var bytesWritten: Long = 0

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)

            // Zero means the length is not yet known, so it is fetched on the first write; a body
            // whose length really is 0 fetches it again on each write.
            if (contentLength == 0L) {
                contentLength = contentLength()
            }
            bytesWritten += byteCount
            //在主线程中更新进度
            handler.post { notifyProgress() }
        }

        private fun notifyProgress() {
            listener?.onLoading(contentLength, bytesWritten)
        }

    }
}
