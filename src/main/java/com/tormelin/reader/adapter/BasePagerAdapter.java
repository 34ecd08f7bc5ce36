package com.tormelin.reader.adapter;

/** A paged adapter whose item taps go to an OnItemClickListener. */
public abstract class BasePagerAdapter<T> extends AbsPagerAdapter<T> {
    public interface OnItemClickListener<T> extends PagerItemClickListener<T> {
    }
}
