/*
 * A recommendation with a type code and title; ShelfDataWrapper holds a list of them.
 */
package com.tormelin.beandata.shelf;

public class RecomsData {
    public int Type;
    public String Title;
}
