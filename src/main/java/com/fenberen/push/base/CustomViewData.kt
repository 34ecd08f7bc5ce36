/*
 * Parses a push payload JSON string once and exposes its fields as lazily read properties with
 * empty-string, 0 or -1 defaults. Content that is not valid JSON becomes an empty object, so every
 * property falls back to its default instead of throwing.
 */
package com.fenberen.push.base

import org.json.JSONObject

class CustomViewData(private val content: String) {

    /**
     * Built on first property access and shared by all the properties below, so the string is
     * parsed at most once.
     */
    private val jsonObject: JSONObject by lazy {
        try {
            JSONObject(content)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    val image: String by lazy {
        jsonObject.optString("image", "")
    }
    val icon: String by lazy {
        jsonObject.optString("icon", "")
    }
    val btn: String by lazy {
        jsonObject.optString("btn", "")
    }
    val tag: String by lazy {
        jsonObject.optString("tag", "")
    }
    val type: Int by lazy {
        jsonObject.optInt("type", 0)
    }
    val pushTitle: String by lazy {
        jsonObject.optString("title", "")
    }
    val pushText: String by lazy {
        jsonObject.optString("msg", "")
    }

    val sensorsdata: String by lazy {
        jsonObject.optString("sensorsdata", "")
    }

    /**
     * -1 marks a payload with no push_style key, and supportType() accepts only values of 0 or
     * more; for example, push_style 2 is supported, while an absent key is not.
     */
    val pushStyle: Int by lazy {
        jsonObject.optInt("push_style", -1)
    }

    val act: String by lazy {
        jsonObject.optString("act", "")
    }

    private fun hasCustomViewData(): Boolean {
        return pushStyle > -1
    }

    fun supportType(): Boolean {
        return hasCustomViewData()
    }


    enum class PushStyle(val style: Int) {
        PUSH_STYLE_NORMAL(0),
        PUSH_STYLE_SINGLE(1),
        PUSH_STYLE_DOUBLE(2)
    }
}
