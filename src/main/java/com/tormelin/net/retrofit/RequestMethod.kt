/*
 * Names the four kinds of request the network layer can send.
 */
package com.tormelin.net.retrofit

enum class RequestMethod {
    GET,
    POST,
    POST_RAW,
    UPLOAD
}
