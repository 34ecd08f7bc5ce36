package com.tormelin.bookread.text.textpanel;

/** The text panel state of a reading screen; each screen creates one. */
public class TextPanel {
}
