/*
 * Holds one download outcome: a business code, an HTTP success flag, the saved file path and any
 * throwable.
 */
package com.tormelin.extend

data class DownResponseData(
    /**
     * 业务响应code，正常/异常
     */
    var code: Int,
    /**
     * http响应成功
     */
    var success: Boolean = false,
    var filePath: String?,
    var throwable: Throwable?
){

    /**
     * Returns success only; code is not consulted.
     */
    fun isSuccessFlag(): Boolean = success

    override fun toString(): String {
        return "DownResponseData(code=$code, isSuccess=$success, filePath=$filePath, t=$throwable)"
    }

}
