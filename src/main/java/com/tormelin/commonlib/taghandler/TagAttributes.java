package com.tormelin.commonlib.taghandler;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import java.lang.reflect.Field;

/**
 * Html.TagHandler gets no attributes; they are read from the parser behind the XMLReader (the
 * TagSoup parser that Html uses), where the element being opened keeps them.
 */
final class TagAttributes {

    static Attributes of(XMLReader reader) {
        try {
            Field elementField = reader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(reader);
            if (element == null) {
                return null;
            }
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            return (Attributes) attsField.get(element);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private TagAttributes() {
    }
}
