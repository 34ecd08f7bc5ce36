package com.tormelin.commonlib.taghandler;

import android.graphics.drawable.Drawable;

import org.xml.sax.Attributes;

/** Gives the drawable for an image tag of an html text. */
public abstract class ImageDrawableProvider {

    public abstract Drawable getDrawable(String url, Attributes attributes);

    /** The tag's attribute as a number, or defValue when it is missing or not a number. */
    protected int getIntAttr(Attributes attributes, String name, int defValue) {
        String value = attributes == null ? null : attributes.getValue(name);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim().replace("px", ""));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
