/*
 * A named category group with a track position and its item list.
 */
package com.tormelin.beandata.classify;

import java.util.List;

public class ClassifyData {
    public String name;
    public String trackPosition;
    public List<ClassifyItemData> itemList;
}
