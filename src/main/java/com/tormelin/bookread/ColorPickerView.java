package com.tormelin.bookread;

/** Color picker of the scheme editor; holds the value used when a coordinate is not given. */
public class ColorPickerView {

    /** The default coordinate or offset, as text. */
    public static final String DEFAULT_VALUE = "0";
}
