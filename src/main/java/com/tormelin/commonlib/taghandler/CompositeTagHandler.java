/*
 * Dispatches Html tag callbacks to the handler registered for the tag's name, matched without
 * regard to case; unregistered tags are ignored.
 */
package com.tormelin.commonlib.taghandler;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Passes each custom html tag to the handler registered for its name. */
public class CompositeTagHandler implements Html.TagHandler {
    private final Map<String, Html.TagHandler> handlers = new HashMap<>();

    public void register(String tag, Html.TagHandler handler) {
        // Lowercasing with Locale.ROOT here and in handleTag lets "IMG" find "img", and
        // registering a name again replaces its handler.
        handlers.put(tag.toLowerCase(Locale.ROOT), handler);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        Html.TagHandler handler = handlers.get(tag.toLowerCase(Locale.ROOT));
        if (handler != null) {
            handler.handleTag(opening, tag, output, xmlReader);
        }
    }
}
