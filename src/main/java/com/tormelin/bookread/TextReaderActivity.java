package com.tormelin.bookread;

/** Base of the text reader screens. */
public class TextReaderActivity extends ReaderActivity {
}
