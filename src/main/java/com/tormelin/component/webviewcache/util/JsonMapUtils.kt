/*
 * Converts an org.json object into plain maps and lists: toMap walks the keys, and convert
 * recurses into nested objects and arrays.
 */
package com.tormelin.component.webviewcache.util

import org.json.JSONArray
import org.json.JSONObject

object JsonMapUtils {
    /** The object as a map; nested objects and arrays become maps and lists. */
    fun toMap(json: JSONObject): Map<String, Any> {
        val map = HashMap<String, Any>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            convert(json.opt(key))?.let { map[key] = it }
        }
        return map
    }

    private fun convert(value: Any?): Any? = when (value) {
        // Both callers drop a null result: a key is skipped, and an array element is removed, so
        // [1,null,2] becomes [1,2].
        null, JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).mapNotNull { convert(value.opt(it)) }
        else -> value
    }
}
