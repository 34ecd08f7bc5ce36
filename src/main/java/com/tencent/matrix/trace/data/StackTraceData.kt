/*
 * Pairs a stack text with a time value that defaults to zero.
 */
package com.tencent.matrix.trace.data

 data class StackTraceData(
    val stack: String,
    val time: Long = 0
 )
