package callback;

/** Told when an asynchronously inflated view holder is bound to its data. */
public interface ViewHolderCallback<D, VH> {
    void onBind(VH holder, D data, int position);
}
