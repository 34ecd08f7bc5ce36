/*
 * Keeps one shared list of reading-state listeners and passes chapter-change and read-finished
 * events to them in the order they were added. Every method synchronizes on the object, so
 * listeners run while the lock is held.
 */
package com.tormelin.bookread

import androidx.fragment.app.FragmentActivity
import com.tormelin.bookread.text.readfile.BookChapterInfo

object TextReadManager {
    /**
     * Exposes the object itself as a static field for Java callers.
     */
    @JvmField
    val instance: TextReadManager = this

    private val listeners: ArrayList<ReadStateListener> = ArrayList()

    @Synchronized
    fun addListener(l: ReadStateListener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (listeners.contains(l)) {
            return
        }
        listeners.add(l)
    }

    @Synchronized
    fun notifyChapterChanged(
        activity: FragmentActivity,
        chapterInfo: BookChapterInfo,
        readViewerInfo: ChapterDisplayInfo
    ) {
        if (listeners.isEmpty()) {
            return
        }
        listeners.forEach {
            it.onChapterChanged(activity, chapterInfo, readViewerInfo)
        }
    }

    @Synchronized
    fun notifyReadFinished() {
        if (listeners.isEmpty()) {
            return
        }
        listeners.forEach {
            it.onReadFinished()
        }
    }

    @Synchronized
    fun removeListener(l: ReadStateListener) {
        if (!listeners.contains(l)) {
            return
        }
        listeners.remove(l)
    }
}
