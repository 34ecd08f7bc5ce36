/*
 * Plain holder for one listed book: id, texts, cover, a cardType and a track position; score and
 * scoreNumber are kept as strings, not numbers.
 */
package com.tormelin.beandata.basedata;

public class BookData {
    public long BookId;
    public String Name;
    public String Title;
    public String Author;
    public String Cover;
    public String Introduction;
    public String Url;
    public String category;
    public String score;
    public String scoreNumber;
    public int cardType;
    public String trackPosition;
}
