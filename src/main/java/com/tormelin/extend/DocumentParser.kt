package com.tormelin.extend

import java.io.InputStream
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.xml.sax.InputSource

/** Parses XML into a DOM Document. */
object DocumentParser {
    @JvmStatic
    fun parse(stream: InputStream): Document =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().apply {
            // External DTDs and entities are read as empty, never from a file or another host.
            setEntityResolver { _, _ -> InputSource(StringReader("")) }
        }.parse(stream)
}
