package com.tormelin.net

/** Outcome codes of a request that are not HTTP status codes. */
enum class ResultCode(val code: Int) {
    OK_0(0),
    UNKNOWN(-1)
}
