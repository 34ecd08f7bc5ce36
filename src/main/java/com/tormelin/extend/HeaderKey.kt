package com.tormelin.extend

/**
 * Headers by which a request tells the network layer's interceptors how to treat it; they are
 * removed before the request is sent.
 */
enum class HeaderKey {
    /** Class the body is parsed into. */
    DATACLASS,
    /** Class name of the resolver that parses the body. */
    RESOLVER,
    /** URL-encoded path of the cache file. */
    FILEPATH,
    /** "true": when offline, answer from the cache file. */
    CONSIDERNETWORK,
    /** "true": while online, skip the cache file and ask the server. */
    FORCEPULL,
    /** A RequestType name. */
    REQUESTTYPE,
    /** "true": save the answer even when it holds no data. */
    FORCESAVE,
    /** "false": write the cache file in the background. */
    SYNSAVE,
    /** "false": no token check on the answer. */
    CHECKTOKEN,
    CONNECTTIMEOUTMILLIS,
    READTIMEOUTMILLIS,
    WRITETIMEOUTMILLIS
}
