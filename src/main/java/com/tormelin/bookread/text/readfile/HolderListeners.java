package com.tormelin.bookread.text.readfile;

import listener.ItemListener;

/**
 * Events of list item holders of the pay panels; D is the item data, H the holder. The panels
 * name a tap onBound (or onItemClick) and an exposure onAttached (or onExposed).
 */
public class HolderListeners {

    /** Told when a holder's item was tapped (onBound) or seen (onAttached). */
    public interface HolderListener<D, H> extends ItemListener<D, H> {
        default void onBound(H holder) {
        }

        default void onAttached(H holder) {
        }

        @Override
        default void onItemClicked(H holder) {
            onBound(holder);
        }

        @Override
        default void onItemExposed(H holder) {
            onAttached(holder);
        }
    }

    /** Told when a holder was seen (onExposed) or tapped (onItemClick). */
    public interface HolderCallback<D, H> {
        default void onExposed(H holder) {
            onAttached(holder);
        }

        default void onItemClick(H holder) {
            onBound(holder);
        }

        default void onBound(H holder) {
        }

        default void onAttached(H holder) {
        }
    }
}
