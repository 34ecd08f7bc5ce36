/*
 * Numeric helpers for device and process reports. The regex constants pull the kB number out of
 * labelled lines such as "VmRSS: 2048 kB", matchValue turns one line into an Int, and
 * forEachLineQuietly feeds a file to such a parser line by line. formatFileSize turns a byte count
 * into a readable size.
 */
package com.tencent.matrix.util

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

val VSS_REGEX = Regex("VmSize:\\s*(\\d+)\\s*kB")

val RSS_REGEX = Regex("VmRSS:\\s*(\\d+)\\s*kB")

val THREADS_REGEX = Regex("Threads:\\s*(\\d+)\\s*")

val MEM_TOTAL_REGEX = Regex("MemTotal:\\s*(\\d+)\\s*kB")

val MEM_FREE_REGEX = Regex("MemFree:\\s*(\\d+)\\s*kB")

val MEM_AVA_REGEX = Regex("MemAvailable:\\s*(\\d+)\\s*kB")

val MEM_CMA_REGEX = Regex("CmaTotal:\\s*(\\d+)\\s*kB")

val MEM_ION_REGEX = Regex("ION_heap:\\s*(\\d+)\\s*kB")

/**
 * Returns the first captured group as an int, or 0 when the trimmed text does not match entirely.
 */
fun Regex.matchValue(s: String): Int {
    // The whole trimmed line must match, so a line with any other label yields 0, for example
    // "VmRSS:  2048 kB" gives 2048.
    val r = this.matchEntire(s.trim())
    return if (r == null) {
        0
    } else {
        val marks = r.groupValues
        marks.getOrNull(1)?.let { Integer.parseInt(it) } ?: 0
    }
}

/**
 * Reads the file line by line; any error is printed and otherwise ignored.
 */
fun File.forEachLineQuietly(charset: Charset = Charsets.UTF_8, action: (String) -> Unit) {
    try {
        // Kotlin's Reader.forEachLine closes the reader when it finishes; an exception thrown by
        // action also lands in the catch, and lines already handled stay handled.
        BufferedReader(InputStreamReader(FileInputStream(this), charset)).forEachLine(action = action)
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

const val KB = 1024F
const val MB = KB * KB
const val GB = KB * KB * KB

fun formatFileSize(size: Long): String? {
    val fileSize = size.toFloat()
    // For example, 1536 bytes gives "1.5 KB", and 3 GB gives "3.00 GB"; negative sizes fall
    // through to "".
    return when {
        fileSize in KB..(MB - 1) -> String.format("%.1f KB", (fileSize / KB))
        fileSize >= MB && fileSize < GB -> String.format("%.1f MB", (fileSize / MB))
        fileSize >= GB -> String.format("%.2f GB", (fileSize / GB))
        fileSize in 0F..(KB - 1) -> String.format("%d B", size)
        else -> ""
    }
}
