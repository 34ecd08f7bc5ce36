package com.tencent.matrix.util

import com.google.gson.Gson

/**
 * Wraps one lazily built Gson, turning failures into null on parsing and "" on serialising.
 */
object GsonHelper {
    val gson: Gson by lazy { Gson() }

    fun <T> fromJson(json: String?, clazz: Class<T>?): T? = try {
        gson.fromJson(json, clazz)
    }catch (ex: Exception) {
        null
    }

    fun toJson(o: Any):String = try {
        gson.toJson(o)
    } catch (ex: Exception){
        ""
    }
}
