/*
 * Serializable response envelope holding a status code, action id, description and a list payload.
 * isSuccess compares the status with 10000, and get returns the first payload item.
 */
package com.tormelin.welfare.data

import java.io.Serializable

class BaseData<T> : Serializable {
    @JvmField
    var StatusCode: Int = 0
    @JvmField
    var ActionId: Int = 0
    @JvmField
    var Description: String? = null
    @JvmField
    var ResponseObject: List<T>? = ArrayList<T>()

    /** True when the server reported success. */
    val isSuccess: Boolean
        get() = StatusCode == SUCCESS_CODE

    /**
     * Returns null for a null or empty list, so a null return doesn't say which case occurred.
     */
    fun get(): T? {
        if (ResponseObject != null && ResponseObject!!.size > 0) {
            return ResponseObject!!.get(0)
        }
        return null
    }

    companion object {
        const val SUCCESS_CODE: Int = 10000 //业务正常
    }
}
