package com.tormelin.extend

/** How a response body is handed over when it is not parsed into a data class. */
enum class RequestType {
    /** Parsed into an XML org.w3c.dom.Document. */
    DOCUMENT,
    /** Saved to a file; the file's path is handed over. */
    DOWNLOAD,
    /** Handed over as an open InputStream. */
    INPUTSTREAM
}
