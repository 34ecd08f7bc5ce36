package com.tormelin.bookread.text.readfile;

/** Events of list item holders of the pay panels; D is the item data, H the holder. */
public class HolderListeners {

    /** Told when a holder is bound to its item and attached to the window. */
    public interface HolderListener<D, H> {
        default void onBound(H holder) {
        }

        default void onAttached(H holder) {
        }
    }

    /** Told when a holder was seen or tapped. */
    public interface HolderCallback<D, H> {
        default void onExposed(H holder) {
        }

        default void onItemClick(H holder) {
        }
    }
}
