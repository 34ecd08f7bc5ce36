/*
 * A module holding a list of ListBookData items.
 */
package com.tormelin.beandata.list;

import java.util.List;

public class ListModuleData {
    public List<ListBookData> itemList;
}
