/*
 * Streams a download response body to disk, reporting progress and the final outcome on the main
 * thread. saveFile copies the body into a sibling file with a _temp suffix and posts percentage
 * progress while copying. It then replaces the destination with the temp file. notifyResult is
 * posted last through the same main-looper Handler, so listeners get it after every posted
 * progress update.
 */
package com.tormelin.net.retrofit.download

import android.os.Handler
import android.os.Looper
import com.tormelin.net.utils.NetLog
import listener.DownloadStateListener
import listener.OnDownSuccessListener
import listener.OnFailureListener
import listener.OnLoadingListener
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class SaveFileTask {
    companion object {
        private fun notifyProgress(
            progressListener: OnLoadingListener?,
            total: Long,
            progress: Int
        ) {
            progressListener?.onLoading(total, progress)
        }

        /**
         * Reports failure with a bare IOException when file is null, and otherwise reports success
         * with the destination path. Time callbacks run only for a positive requestTime, and
         * onFinished runs last; an exception from any listener stops the remaining calls and is
         * logged through NetLog.
         */
        private fun notifyResult(
            file: File?,
            errorListener: OnFailureListener?,
            successListener: OnDownSuccessListener?,
            dest_: File,
            requestTime: Long,
            stateListener: DownloadStateListener?,
            call: Call<ResponseBody>,
        ) {
            try {
                if (file == null) {
                    val error: Throwable = IOException()
                    errorListener?.onFailure(error)
                } else {
                    successListener?.onDownSuccess(dest_.path)
                }

                if (requestTime > 0) {
                    stateListener?.onTotalTime(requestTime)
                    stateListener?.onRequestTime(requestTime)
                }
                stateListener?.onFinished(call)
            } catch (t: Exception) {
                NetLog.error(t)
            }
        }

        fun saveFile(
            stateListener: DownloadStateListener?,
            successListener: OnDownSuccessListener?,
            errorListener: OnFailureListener?,
            progressListener: OnLoadingListener?,
            call: Call<ResponseBody>,
            requestTime: Long,
            path: String?,
            responseBody: ResponseBody?
        ) {
            // An empty path or a missing body returns before any listener is called.
            if (path.isNullOrEmpty() || responseBody == null) return
            val handler: Handler = Handler(Looper.getMainLooper())
            val dest = File(path)
            // The path must have a parent directory, because parent!! throws outside the try block
            // and no result is then posted.
            val dir = File(dest.parent!!)
            if (!dir.exists()) {
                dir.mkdirs()
            }

            val tempCache = File(dest.absolutePath + "_temp")
            var file: File? = null
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                // contentLength is -1 when the size is unknown, which leaves progress reporting
                // off for the whole copy.
                val total = responseBody.contentLength()
                var lastPro = 0
                var progress = 0L
                inputStream = responseBody.byteStream()
                outputStream = FileOutputStream(tempCache)
                val buffer = ByteArray(2048)
                var bytesRead = 0
                while ((inputStream.read(buffer).apply { bytesRead = this }) != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    outputStream.flush()
                    if (total > 0) {
                        progress += bytesRead
                        // This is the percentage of bytes written, for example 2048 of 10000 bytes
                        // gives 20. Only values above 0 that differ from the last posted one are
                        // posted.
                        val jindu = (progress * 100L / total).toInt()
                        if (jindu > 0 && jindu != lastPro) {
                            lastPro = jindu
                            handler.post {
                                notifyProgress(progressListener, total, jindu)
                            }
                        }
                    }
                }

                outputStream.flush()
                // The old destination is deleted first because renameTo can fail when the target
                // exists. A failed rename is turned into an IOException so that it takes the
                // failure path.
                if (dest.exists()) {
                    dest.delete()
                }
                if (!tempCache.renameTo(dest)) {
                    throw IOException()
                }
                file = dest
                // 文件保存成功
            } catch (e: Exception) {
                // 保存文件失败
                try {
                    // On any failure the partial temp file is removed and file stays null, which
                    // notifyResult reports as an error.
                    if (tempCache.exists()) {
                        tempCache.delete()
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
                e.printStackTrace()
            } finally {
                try {
                    outputStream?.close()
                    inputStream?.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            // Read-only snapshots of the outcome for the posted lambda.
            val file_ = file
            val dest_ = dest
            val time: Long = requestTime
            handler.post {
                notifyResult(file_, errorListener, successListener, dest_, time, stateListener, call)
            }
        }
    }
}
