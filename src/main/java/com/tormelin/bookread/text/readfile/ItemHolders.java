package com.tormelin.bookread.text.readfile;

/** Item holders of the pay panels that load their content. */
public class ItemHolders {

    /**
     * Told when a holder's item was seen (onLoadStart) and tapped (onLoadFinished); D is the
     * data, H the holder.
     */
    public interface Listener<D, H> {
        default void onLoadStart(H holder) {
        }

        default void onLoadFinished(H holder) {
        }
    }
}
