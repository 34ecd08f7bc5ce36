/*
 * Holds a single text field, info, and nothing else.
 */
package com.tormelin.content.response;

public class ReadPageActivityInfo {
    public String info;
}
