/*
 * Holds whether a link was handled and, when known, the book ID it targets.
 */
package com.tormelin.reader.common;

public class LinkResult {
    /**
     * 要跳转的书籍ID
     */
    public String bookId;
    /**
     * 是否处理成功
     */
    public boolean success;
}
