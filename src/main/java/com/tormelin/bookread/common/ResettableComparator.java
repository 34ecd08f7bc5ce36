/*
 * A Comparator with a reset hook; PinyinComparator implements it with an empty reset.
 */
package com.tormelin.bookread.common;

import java.util.Comparator;

public interface ResettableComparator<T> extends Comparator<T> {
    void reset();
}
