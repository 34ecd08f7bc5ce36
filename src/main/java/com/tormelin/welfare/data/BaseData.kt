package com.tormelin.welfare.data

import java.io.Serializable

class BaseData<T> : Serializable {
    var StatusCode: Int = 0
    var ActionId: Int = 0
    var Description: String? = null
    var ResponseObject: List<T>? = ArrayList<T>()

    /**
     * Returns the first ResponseObject item, or null when the list is null or empty.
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
