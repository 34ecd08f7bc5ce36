package com.tormelin.bookread.text.textpanel;

import java.util.Arrays;

/**
 * A fixed row of page slots around the current page (the middle slot). Empty slots hold null.
 * removeFirst and removeLast take an end item out and move the others one slot towards it,
 * which slides the window by one page.
 */
public class PageBitmapList<T> {

    private final Object[] slots;

    public PageBitmapList(int capacity) {
        slots = new Object[capacity];
    }

    public int capacity() {
        return slots.length;
    }

    public int size() {
        return slots.length;
    }

    /**
     * One past the last filled slot, 0 for an empty row: the pages lie in the slots before it
     * (the slots before the first page stay empty while nothing comes before it).
     */
    public int count() {
        int n = slots.length;
        while (n > 0 && slots[n - 1] == null) {
            n--;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        return (T) slots[index];
    }

    public T getAt(int index) {
        return get(index);
    }

    public T getSlot(int index) {
        return get(index);
    }

    /** The item at the index, or null when the index is outside the row. */
    public T getOrNull(int index) {
        return index >= 0 && index < slots.length ? get(index) : null;
    }

    public T getCurrent() {
        return get(slots.length / 2);
    }

    /** The first page of the row: slot 0, or the first filled slot after the empty ones before it. */
    @SuppressWarnings("unchecked")
    public T first() {
        for (Object o : slots) {
            if (o != null) {
                return (T) o;
            }
        }
        return null;
    }

    public T last() {
        return get(slots.length - 1);
    }

    public void set(T item, int index) {
        slots[index] = item;
    }

    public void setAt(T item, int index) {
        set(item, index);
    }

    public void setSlot(T item, int index) {
        set(item, index);
    }

    /** Takes out the first item; the others move one slot to the front and the last slot empties. */
    public T removeFirst() {
        T first = get(0);
        System.arraycopy(slots, 1, slots, 0, slots.length - 1);
        slots[slots.length - 1] = null;
        return first;
    }

    /** Takes out the last item; the others move one slot back and the first slot empties. */
    public T removeLast() {
        T last = get(slots.length - 1);
        System.arraycopy(slots, 0, slots, 1, slots.length - 1);
        slots[0] = null;
        return last;
    }

    /** The item at the index, or null when the slot is empty or outside the row. */
    public T getPage(int index) {
        return getOrNull(index);
    }

    public T getFirst() {
        return first();
    }

    public void put(T item, int index) {
        set(item, index);
    }

    /** Empties every slot. */
    public void clear() {
        Arrays.fill(slots, null);
    }
}
