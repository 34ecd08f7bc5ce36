/*
 * A titled list of SimpleBookData entries for similar books.
 */
package com.tormelin.beandata.book;

import java.util.List;

public class SimilarData {
    public String title;
    public List<SimpleBookData> data;
}
