/*
 * Holds local cards in a list that starts as an empty ArrayList, so entries can be added at once.
 */
package com.tormelin.beandata.basedata;

import java.util.ArrayList;
import java.util.List;

public class LocalIndexData {
    public List<LocalCardData> cards = new ArrayList<>();
}
