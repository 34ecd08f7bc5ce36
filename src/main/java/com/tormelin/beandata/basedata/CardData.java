/*
 * One store card: a type, title, more-text and its list of books.
 */
package com.tormelin.beandata.basedata;

import java.util.List;

public class CardData {
    public int Type;
    public String Title;
    public String MoreText;
    public List<BookData> Data;
}
