package com.tormelin.extend

import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document

/** Parses XML into a DOM Document. */
object DocumentParser {
    @JvmStatic
    fun parse(stream: InputStream): Document =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
}
