package com.tormelin.beandata.basedata;

/**
 * A store card as shown locally: the card data and the view type that draws it.
 */
public class LocalCardData {
    public int type;
    public CardData data;
}
