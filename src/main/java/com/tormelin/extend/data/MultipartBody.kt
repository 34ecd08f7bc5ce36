package com.tormelin.extend.data

import app.config.AppConfig
import java.io.ByteArrayOutputStream
import request.RequestBuilder

/**
 * Form bodies the backend reads: name=value pairs joined by '&'. Values go in as given (text
 * values are expected to be URL-encoded already, binary ones are sent raw).
 */
object MultipartBody {
    open class MultipartPart(val name: String, val value: ByteArray) {
        constructor(name: String, value: String) : this(name, value.toByteArray(Charsets.UTF_8))
    }

    class Part(name: String, value: ByteArray) : MultipartPart(name, value)

    @JvmStatic
    fun toBytes(parts: List<MultipartPart>): ByteArray {
        val out = ByteArrayOutputStream()
        parts.forEachIndexed { index, part ->
            if (index > 0) out.write('&'.code)
            out.write(part.name.toByteArray(Charsets.UTF_8))
            out.write('='.code)
            out.write(part.value)
        }
        return out.toByteArray()
    }

    @JvmStatic
    fun toBytes(part: MultipartPart): ByteArray = toBytes(listOf(part))

    @JvmStatic
    fun encode(part: MultipartPart): ByteArray = toBytes(part)

    /** The clientinfo header sent with a request for url: the device's parameters. */
    @JvmStatic
    fun clientInfoFor(url: String): String? =
        AppConfig.getAppContext()?.let { RequestBuilder.getDeviceParams(it) }
}
