/*
 * Base response callback that turns a raw OkHttp body into the caller's type T. It hands the
 * result to the subclass through onPulled and also to an optional DataReadyCallback through
 * NetExecutor. The setters store url, tag, data class, resolver name, file path and request type
 * before a response arrives. onSuccess then picks the DOCUMENT, INPUTSTREAM or parsed-bytes path
 * from mRequestType. A transport failure is reported through onError with -102, and empty, missing
 * or unparsable data with -108.
 */
package com.tormelin.extend

import android.text.TextUtils
import app.net.response.ApiResponse
import app.net.response.DataReadyCallback
import app.net.response.RequestCall
import app.net.response.ResponseCallback
import com.tormelin.net.app.NetInit
import com.tormelin.net.utils.GsonHolder
import com.tormelin.net.utils.NetExecutor
import com.tormelin.net.utils.NetLog
import com.google.gson.Gson
import okhttp3.ResponseBody
import org.w3c.dom.Document
import app.net.parser.JsonParser
import java.io.InputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class HttpCallback<T> : ResponseCallback<T> {

    var mRequestType: RequestType? = null

    /**
     * Used in debug logs in preference to mUrl.
     */
    var mTag: Int? = null

    var mUrl: String? = null
    /**
     * Optional second receiver: each successful result is also posted to it through NetExecutor,
     * together with mFilePath.
     */
    var mDataReadyBack: DataReadyCallback<T>? = null
    /**
     * Target class passed to JsonParser on the parsed-bytes path.
     */
    var mClazz: Class<*>? = null
    /**
     * Selects which JsonParser instance parses the bytes.
     */
    var mResolverName: String? = null

    /**
     * 用于文件存储
     */
    var mFilePath: String? = null

    abstract override fun onPulled(data: T)

    abstract override fun onError(code: Int, e: Throwable?)

    /**
     * Reads T from the runtime class's generic superclass, e.g. object : HttpCallback<User>()
     * yields User.class. A subclass without a type argument has a plain Class superclass and
     * throws, and an argument such as List<User> fails the Class cast.
     */
    @Suppress("UNCHECKED_CAST")
    private fun resolveDataClass(`object`: Any): Class<T> {
        val superClass = `object`::class.java.genericSuperclass
        if (superClass is Class<*>) {
            throw RuntimeException("Missing type parameter.")
        }
        return (superClass as ParameterizedType).actualTypeArguments[0] as Class<T>
    }

    /**
     * 遍历它的父类,调用这个方法的只能是object类型的对象
     */
    private fun resolveDataType(`object`: Any): Type {
        // Unlike resolveDataClass, this keeps the full Type, so HttpCallback<List<User>> yields
        // the List<User> ParameterizedType that Gson can use.
        val superClass = `object`::class.java.genericSuperclass
        if (superClass is Class<*>) {
            throw RuntimeException("Missing type parameter.")
        }
        return (superClass as ParameterizedType).actualTypeArguments[0]
    }

    /**
     * 通知结果，字符串
     */
    private fun notifyStringResult(owner: HttpCallback<T>, result: String?) {
        // The cast to T is unchecked and erased, so it cannot fail here; any mismatch shows up
        // only where the receiver uses the value.
        owner.mDataReadyBack?.onDataReady(result as T?, owner.mFilePath)
    }

    /**
     * 通知结果，document
     */
    private fun notifyDocumentResult(owner: HttpCallback<T>, document: Document) {
        owner.mDataReadyBack?.onDataReady(document as T?, owner.mFilePath)
    }

    /**
     * 通知结果，流
     */
    private fun notifyStreamResult(owner: HttpCallback<T>, `is`: InputStream) {
        owner.mDataReadyBack?.onDataReady(`is` as T?, owner.mFilePath)
    }

    /**
     * 通知结果，接口返回成功的结果
     */
    private fun notifyParsedResult(owner: HttpCallback<T>, data: Any?) {
        owner.mDataReadyBack?.onDataReady(data as T?, owner.mFilePath)
    }

    /**
     * gson json解析
     */
    private fun parseJson(result: String): T {
        // Builds a fresh Gson on every call and targets the type argument resolved from this
        // instance.
        return Gson().fromJson(result, resolveDataType(this))
    }

    final override fun setUrl(url: String?) {
        this.mUrl = url
    }

    final override fun <D> setDataClass(clazz: Class<D>) {
        this.mClazz = clazz
    }

    final override fun setResolver(resolverName: String) {
        this.mResolverName = resolverName
    }

    final override fun setTag(tag: Int?) {
        this.mTag = tag
    }

    final override fun setFilePath(filePath: String?) {
        this.mFilePath = filePath
    }

    /**
     * 请求开始回调
     */
    override fun onRequestStart(call: RequestCall) {}

    /**
     * 请求结束回调
     */
    override fun onRequestEnd(call: RequestCall) {}

    /**
     * 设置返回数据的类型
     */
    final override fun setRequestType(requestType: RequestType?) {
        this.mRequestType = requestType
    }

    override fun setDataReadyBack(callback: DataReadyCallback<T>?) {
        this.mDataReadyBack = callback
    }

    /**
     * 加载中，进度更新回调
     */
    override fun onLoading(total: Long, current: Long) {}

    /**
     * 下载成功
     *
     * @param result 文件路径
     */
    final override fun onDownSuccess(result: String?) {
        // TextUtils.isEmpty treats both null and "" as no path, which leads to onError(-108,
        // null).
        if (!TextUtils.isEmpty(result)) {
            if (NetInit.debug) {
                NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>onSuccess===${mTag ?: mUrl}   result:${result}")
            }
            mDataReadyBack?.let {
                // The data-ready notice goes through NetExecutor, while onPulled below is called
                // directly on the current thread.
                NetExecutor.get().execute { notifyStringResult(this, result) }
            }
            // Unchecked cast: whatever T is, the subclass receives the path string.
            onPulled(result as T)
        } else {
            if (NetInit.debug) {
                NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>onFailure===${mTag ?: mUrl}    result:filePath is null")
            }
            this.onError(-108, null)
        }
    }

    /**
     * 请求错误
     *
     * @param t 异常
     */
    final override fun onFailure(t: Throwable?) {
        if (NetInit.debug) {
            NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>onFailure===${mTag ?: mUrl}   result:${t?.toString()}")
        }
        // Every failure reported here maps to -102, and the throwable is passed on to the
        // subclass.
        this.onError(-102, t)
    }

    /**
     * 请求成功
     *
     * @param s 请求返回数据
     */
    final override fun onSuccess(s: ApiResponse<ResponseBody>?) {
        // A null ApiResponse or a null body both end in onError(-108, null) and skip all parsing.
        val responseBody: ResponseBody = s?.data ?: run {
            if (NetInit.debug) {
                NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>onFailure===${mTag ?: mUrl}    result:responseBody is null")
            }
            this.onError(-108, null)
            return
        }
        if (this.mRequestType === RequestType.DOCUMENT) {
            val stream = responseBody.byteStream()
            // 解析为Document
            val document = try {
                // A parse exception closes the stream and becomes onError(-108, e). On success the
                // stream is also closed before anyone receives the Document.
                DocumentParser.parse(stream)
            } catch (e: Exception) {
                stream.close()
                if (NetInit.debug) {
                    NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>onFailure===${mTag ?: mUrl}    result:data parse error")
                }
                this.onError(-108, e)
                return
            }
            stream.close()
            mDataReadyBack?.let {
                NetExecutor.get().execute { notifyDocumentResult(this, document) }
            }
            if (NetInit.debug) {
                NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>onSuccess===${mTag ?: mUrl}   result: document")
            }
            onPulled(document as T)
            return
        }
        if (this.mRequestType === RequestType.INPUTSTREAM) {
            // The stream stays open, and the same instance goes to both the data-ready callback
            // and onPulled. Those receivers are left to read and close it.
            val inputStream = responseBody.byteStream()
            mDataReadyBack?.let {
                NetExecutor.get().execute { notifyStreamResult(this, inputStream) }
            }
            if (NetInit.debug) {
                NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>onSuccess===${mTag ?: mUrl}   result: inputStream")
            }
            onPulled(inputStream as T)
            return
        }
        try {
            // bytes() reads the whole body into memory. This step and everything through onPulled
            // sit inside the try, so an exception from the parser or from onPulled itself is
            // reported as onError(-108, e).
            val byteArray = responseBody.bytes()
            if (byteArray.isNotEmpty()) {
                // A cached result keyed by the raw response takes precedence. Only a miss reaches
                // JsonParser, with mClazz and the instance named by mResolverName.
                var result = ResponseCache[s?.rawResponse]
                if (result == null) {
                    result = JsonParser.instance[mResolverName].parse(mClazz, byteArray)
                }
                if (NetInit.debug) {
                    // Serialising the result only for logging may throw; that exception is
                    // swallowed so logging cannot turn a success into an error.
                    try {
                        NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>onSuccess===${mTag
                            ?: mUrl} getParseDataFromCache Or parser runOnMain:${Thread.currentThread().name}, result:${GsonHolder.get()
                            .toJson(result)}")
                    } catch (e: Exception) {
                    }
                }
                mDataReadyBack?.let {
                    NetExecutor.get().execute { notifyParsedResult(this, result) }
                }
                onPulled(result as T)
            } else {
                if (NetInit.debug) {
                    NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>onFailure===${mTag ?: mUrl}byteArray is null")
                }
                // A zero-length body counts as missing data: -108 with no throwable.
                this.onError(-108, null)
            }
        } catch (e: Exception) {
            if (NetInit.debug) {
                NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>onFailure===${mTag ?: mUrl}    result:data parse error")
            }
            this.onError(-108, e)
        }
    }

}
