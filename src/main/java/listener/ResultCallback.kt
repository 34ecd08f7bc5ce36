package listener

/** Told the path of a file once a download has been saved there. */
interface ResultCallback {
    fun onDownSuccess(file: String?)
}
