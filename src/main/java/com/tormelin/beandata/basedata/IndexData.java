/*
 * Top-level store index: a list of CardData under Cards.
 */
package com.tormelin.beandata.basedata;

import java.util.List;

public class IndexData {
    public List<CardData> Cards;
}
