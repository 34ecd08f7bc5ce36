/*
 * Top-level Gson helpers with their own lazy instance, separate from GsonHelper.gson; on failure,
 * toJson gives null here, not "".
 */
package com.tencent.matrix.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

val gson: Gson by lazy {
    Gson()
}

fun <T> fromJson(json: String?, clazz: Class<T>?): T? = try {
        gson.fromJson(json, clazz)
    }catch (ex: Exception) {
        null
    }

inline fun <reified T> fromJson2(json:String?) : T? {
    return if (json == null || json.isEmpty()) {
        null
    } else {
        try {
            // The anonymous TypeToken subclass keeps the reified type, so generic targets such as
            // List<Foo> parse with their element type; null or empty input returns null without
            // parsing.
            return gson.fromJson<T>(json, object:TypeToken<T>(){}.type)
        } catch ( e:Exception) {
            null
        }
    }
}

fun toJson(o: Any): String? = try {
        gson.toJson(o)
    } catch (ex: Exception){
        null
    }

/**
 * Unlike fromJson2, this extension does not catch parse errors.
 */
inline fun <reified T> Gson.fromJson(json: String) =
    fromJson<T>(json, object : TypeToken<T>() {}.type)
