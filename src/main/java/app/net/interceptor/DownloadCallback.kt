/*
 * Declares the hooks a downloader calls on a worker thread: a required decision on whether to
 * retry after a failure, plus finished and error notifications whose default bodies do nothing.
 */
package app.net.interceptor

import androidx.annotation.WorkerThread

interface DownloadCallback {
    /**
     * 下载出错时回调，返回是否重试
     *
     * @param outFile  完整文件本地
     * @param exception    发生异常
     * @param downSize  已下载的字节数
     */
    @WorkerThread
    fun shouldRetryDownload(
        url: String,
        outFile: String,
        exception: Throwable,
        downSize: Int
    ): Boolean

    /**
     * 下载完成回调
     */
    @WorkerThread
    fun onDownloadFinished(url: String, filePath: String, exception: Throwable?, downSize: Int) {
    }

    /**
     * 错误回调
     */
    @WorkerThread
    fun onDownloadError(url: String, filePath: String, exception: Throwable?, downSize: Int) {
    }
}
