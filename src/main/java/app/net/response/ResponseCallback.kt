/*
 * Callback contract for one request's lifecycle: the setters receive request context and default
 * to no-ops, while progress, success, download success, failure, start and end must be
 * implemented; onError and onPulled are optional.
 */
package app.net.response

import com.tormelin.extend.RequestType
import okhttp3.ResponseBody

interface ResponseCallback<Result> {

    fun setTag(tag: Int?) {}

    fun setRequestType(requestType: RequestType?) {}

    fun setResolver(resolverName: String) {

    }

    fun setUrl(url: String?) {

    }

    fun setFilePath(filePath: String?) {

    }

    /**
     * 设置Data类型
     */
    fun <D> setDataClass(clazz: Class<D>) {

    }

    /**
     * Takes a DataReadyCallback typed to the same Result; the default discards it.
     */
    fun setDataReadyBack(callback: DataReadyCallback<Result>?) {

    }

    /**
     * 下载中进度
     */
    fun onLoading(current: Long, total: Long)

    /**
     * 请求成功回调
     */
    fun onSuccess(response: ApiResponse<ResponseBody>?)

    /**
     * 下载成功，参数为下载路径
     */
    fun onDownSuccess(filePath: String?)

    /**
     * 请求失败回调
     */
    fun onFailure(throwable: Throwable?)

    fun onError(code: Int, throwable: Throwable?) {}

    fun onPulled(data: Result) {
    }

    fun onRequestStart(call: RequestCall)

    fun onRequestEnd(call: RequestCall)

}
