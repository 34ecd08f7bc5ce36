package listener

/** Transfer progress: bytes done so far out of total (-1 when the size is unknown). */
interface ProgressListener {
    fun onLoading(total: Long, current: Long)
}
