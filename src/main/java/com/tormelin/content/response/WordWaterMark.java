/*
 * Holds the watermark words and an int position named pos.
 */
package com.tormelin.content.response;

public class WordWaterMark {
    public String words;
    public int pos;
}
