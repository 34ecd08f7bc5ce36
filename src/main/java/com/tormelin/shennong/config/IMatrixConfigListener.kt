package com.tormelin.shennong.config

interface IMatrixConfigListener {
    /** The saved switches have been read. */
    fun onLoaded()

    /** New switches from the server have been saved. */
    fun onChanged()
}
