package listener

/** Told when an item holder of a list is shown to the user or clicked. */
interface ItemListener<D, VH> {
    fun onItemExposed(holder: VH)

    fun onItemClicked(holder: VH)
}
