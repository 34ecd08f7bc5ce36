package listener

/** Download progress as a whole percentage of total bytes. */
fun interface OnLoadingListener {
    fun onLoading(total: Long, progress: Int)
}
