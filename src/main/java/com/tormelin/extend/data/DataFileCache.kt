package com.tormelin.extend.data

import app.net.interceptor.DownloadCallback
import com.tormelin.net.utils.NetExecutor
import java.io.File

/** Cache files holding the raw answers of requests. */
object DataFileCache {
    @JvmStatic
    fun read(path: String?): ByteArray? {
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        return if (file.isFile) file.readBytes() else null
    }

    /**
     * Writes bytes to path through a temporary file, so a reader never sees half a file, and
     * tells callback how it went.
     */
    @JvmStatic
    fun save(url: String, bytes: ByteArray, path: String, callback: DownloadCallback?) {
        try {
            val file = File(path)
            file.parentFile?.mkdirs()
            val temp = File("${path}_temp")
            temp.writeBytes(bytes)
            if (file.exists()) file.delete()
            if (!temp.renameTo(file)) throw java.io.IOException("cannot write $path")
            callback?.onDownloadFinished(url, path, null, bytes.size)
        } catch (e: Exception) {
            callback?.onDownloadError(url, path, e, 0)
        }
    }

    /** save on a background thread. */
    @JvmStatic
    fun saveCopy(url: String, bytes: ByteArray, path: String, callback: DownloadCallback?) {
        NetExecutor.getExecutor().execute { save(url, bytes, path, callback) }
    }
}
