package com.tormelin.bookread.text.readfile;

/** Item holders of the pay panels that load their content. */
public class ItemHolders {

    /** Told when a holder starts and finishes loading its content; D is the data, H the holder. */
    public interface Listener<D, H> {
        default void onLoadStart(H holder) {
        }

        default void onLoadFinished(H holder) {
        }
    }
}
