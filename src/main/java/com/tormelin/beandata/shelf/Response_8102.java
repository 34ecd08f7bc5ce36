/*
 * Carries the reading history as a list of ReadingHistoryItem entries.
 */
package com.tormelin.beandata.shelf;

import java.util.ArrayList;

public class Response_8102 {
    public ArrayList<ReadingHistoryItem> readingHistorys;
}
