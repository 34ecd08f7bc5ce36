/*
 * Keeps a bounded back/forward history of reading states, at most 50, where position counts the
 * entries at or before the current one. previous() and next() move position through the list
 * without removing anything. pushAndSync moves position to the end first, so a new state lands
 * after the newest. Every push raises the changed flag, and only setChanged lowers it.
 */
package com.tormelin.bookread.text;

import java.util.LinkedList;

public class ReadStateHistory {

    private final static int MAX_STATES = 50;

    private LinkedList<ReadState> states = null;

    private int position = 0;

    private boolean changed = false;

    public ReadStateHistory() {
        states = new LinkedList<>();
    }

    /**
     * When full, the oldest entry is dropped and position is left as is, so with 50 entries and
     * position 50 it still points at the new last entry.
     */
    public synchronized void pushState(ReadState state) {
        if (states.size() < MAX_STATES) {
            position++;
            states.add(state);
            changed = true;
        } else {
            states.remove();
            states.add(state);
            changed = true;
        }
    }

    public void pushAndSync(ReadState state) {
        syncPosition();
        pushState(state);
    }

    public void clear() {
        states.clear();
        position = 0;
    }

    public ReadState current() {
        if (states.size() > 0 && position > 0) {
            return states.get(position - 1);
        }
        return null;
    }

    public boolean canGoForward() {
        int size = states.size();
        int bottom = 1;
        return size > bottom && position > 0 && position < size;
    }

    public boolean canGoBack() {
        int size = states.size();
        int bottom = 1;
        return size > bottom && position > bottom && position <= size;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isEmpty() {
        return states.isEmpty();
    }

    public void syncPosition() {
        position = states.size();
    }

    public ReadState next() {
        int size = states.size();
        int bottom = 1;
        if (size > bottom && position < size) {
            return states.get(position++);
        } else {
            return null;
        }
    }

    /**
     * With [A, B, C] and position 3, position becomes 2 and B is returned, which current() then
     * also returns; this never moves position below 1.
     */
    public ReadState previous() {
        int size = states.size();
        int bottom = 1;
        if (size > bottom && position > bottom) {
            return states.get(--position - 1);
        }
        return null;
    }

    public void decrementPosition() {
        --position;
    }

    public void removeLast() {
        int size = states.size();
        // Removes the last entry only when position sits at the end, keeping position within the
        // list.
        if (size > 0 && position == size) {
            --position;
            states.remove(--size);
        }
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
