/*
 * Wraps a list of BookData under Data, with no further fields.
 */
package com.tormelin.beandata.basedata;

import java.util.List;

public class GuessLikeData {
    public List<BookData> Data;
}
