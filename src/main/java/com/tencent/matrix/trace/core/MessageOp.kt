/*
 * Times each main-thread message dispatch and idle callback, and samples the main thread's stack
 * while one is running. At dispatch begin, startMsg clears the sample buffer and schedules
 * stackFetcher on a background handler. stackFetcher keeps rescheduling itself, storing stacks and
 * sending interim reports with msgType 1 to listeners. At dispatch end, endMsg reports the
 * finished message with msgType 0, or 2 for idle callbacks, and then stops sampling. start must
 * run first, and addListener calls it. Fields such as logContent and beginTime are written on the
 * main thread and read on the sampler thread.
 */
package com.tencent.matrix.trace.core

import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.os.MessageQueue.IdleHandler

import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.trace.listeners.ILooperListener
import com.tencent.matrix.trace.listeners.IMessageListener
import com.tencent.matrix.trace.util.TimeUtil
import com.tencent.matrix.util.MatrixHandlerThread
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.StackUtil

import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.system.exitProcess

object MessageOp {
    private const val TAG = "Matrix.MessageOp"
    /**
     * Delay in ms between stack samples. setFetchPeriod ignores values below 100.
     */
    private var DEFAULT_FETCH_STACK_PERIOD = 300L
    /**
     * setCheckBlockDelayTime only accepts values of 500 or more.
     */
    var DEFAULT_CHECK_BLOCK_TIME = 960L

    /**
     * Incremented on the sampler thread and reset to 0 on the main thread by startMsg and endMsg,
     * so it counts the samples taken for the current message.
     */
    @Volatile
    private var fetchStackCount = 0
    /**
     * Holds the samples for the current message. stackFetcher polls the oldest entry when the size
     * is over 20 before offering, so the deque holds at most 21 entries.
     */
    private val listStackTrace = ConcurrentLinkedDeque<StackTraceData>()
    var stackTraceHandler: Handler? = null
    private val listeners = CopyOnWriteArrayList<IMessageListener>()
    /**
     * Interim reports fire when the sample count is a multiple of this value. With 3, they fire at
     * samples 3, 6 and 9. The setter rejects values below 3.
     */
    private var notifyMessageLimitSize = 3
    /**
     * When true, interim reports run directly on the sampler thread. Otherwise they are posted as
     * a separate task to the same handler.
     */
    private var isSyncNotifyMessage: Boolean = false

    private var msgType: Int = 0
    private var logContent: String? = null
    private var beginTime: Long = 0
    /**
     * This is true while a message is in flight. stackFetcher reschedules itself only while it is
     * true.
     */
    @Volatile
    private var isStartMsg: Boolean = true
    @Volatile
    private var hasInit: Boolean = false

    private val looperListener = object : ILooperListener {
        override fun onDispatchBegin(msg: String?, wallStart: Long) {
            startMsg(msg, wallStart)
        }

        override fun onDispatchEnd(msg: String?, wallStart: Long) {
            val cpuDuration: Long = TimeUtil.getMillisDuration()
            endMsg(cpuDuration, wallStart)
        }

        override fun isValid(): Boolean {
            return true
        }
    }

    private val stackFetcher = Runnable {
        try {
            fetchStackCount++
            val stack = StackUtil.getMainThreadJavaStackTrace()
            val ll = listStackTrace
            if (ll.size > 20) {
                ll.poll()
            }
            ll.offer(StackTraceData(stack, System.currentTimeMillis()))
            val millisDuration: Long = TimeUtil.getMillisDuration()
            // && binds tighter than ||, so any sample fires once millisDuration reaches 3600,
            // whatever the count.
            if (fetchStackCount >= notifyMessageLimitSize && fetchStackCount % notifyMessageLimitSize == 0 || millisDuration >= 3600
            ) {
                val cpuTime: Long = TimeUtil.getWallDuration()
                val cpuDuration: Long = TimeUtil.getCpuDuration()

                // The main thread may clear the deque between the offer and this copy. The
                // snapshot can therefore be empty, in which case a fresh stack tagged _empty keeps
                // the report non-empty.
                val readList = ll.toList().toMutableList()
                if (readList.isEmpty()) {
                    readList.add(StackTraceData("${StackUtil.getMainThreadJavaStackTrace()}_empty", System.currentTimeMillis()))
                }

                if (isSyncNotifyMessage) {
                    onMessage(
                        msg = "$fetchStackCount, $logContent",
                        msgType = 1,
                        cpuTime = cpuTime,
                        wallTime = cpuDuration,
                        cpuDuration = millisDuration,
                        wallStart = beginTime,
                        stackTraceData = readList,
                        fetchStackCount = fetchStackCount
                    )
                } else {
                    // The posted lambda reads fetchStackCount, logContent and beginTime when it
                    // runs, not when it is posted. It can therefore carry values from a later
                    // message.
                    stackTraceHandler?.post {
                        onMessage(
                            msg = "$fetchStackCount, $logContent",
                            msgType = 1,
                            cpuTime = cpuTime,
                            wallTime = cpuDuration,
                            cpuDuration = millisDuration,
                            wallStart = beginTime,
                            stackTraceData = readList,
                            fetchStackCount = fetchStackCount
                        )
                    }
                }
            }
        } catch (e: OutOfMemoryError) {
            // An OutOfMemoryError while sampling ends the process with status 0.
            MatrixLog.e(TAG, e.toString())
            exitProcess(0)
        }

        // endMsg clears this flag and removes any pending callback, so the self-rescheduling stops
        // once the message ends.
        if (isStartMsg) {
            fetchStacks()
        }
    }

    /**
     * Swaps MessageQueue's private mIdleHandlers list for a MyArrayList. That list wraps each
     * IdleHandler added to it in MyIdleHandler, so idle callbacks are timed like messages. This
     * covers both the handlers copied here and those the queue adds later. It runs on the sampler
     * thread and locks the queue object during the swap. Reflection failures are only logged.
     */
    private fun detectIdleHandler() {
        try {
            val messageQueue = Looper.getMainLooper().queue
            val fieldMIdleHandlers =
                MessageQueue::class.java.getDeclaredField("mIdleHandlers") //Get the mIdleHandlers field
            fieldMIdleHandlers.isAccessible = true
            synchronized(messageQueue) {
                val mIdleHandlers = MyArrayList<Any?>()
                val defIdleHandlers = fieldMIdleHandlers[messageQueue] as List<IdleHandler>
                for (data in defIdleHandlers) {
                    if (data is IdleHandler) {
                        mIdleHandlers.add(data)
                    } else if (data is MyIdleHandler) {
                        mIdleHandlers.add(data.idleHandler)
                    }
                }
                fieldMIdleHandlers[messageQueue] = mIdleHandlers
            }
        } catch (t: Throwable) {
            MatrixLog.e(TAG, "reflect idle handler error = ${t.message}")
        }
    }

    /**
     * The map links each original handler to its wrapper. remove(original) can then find and drop
     * the wrapper that is actually stored.
     */
    class MyArrayList<T> : ArrayList<Any?>() {
        var map: MutableMap<IdleHandler, MyIdleHandler> = HashMap()

        override fun add(element: Any?): Boolean {
            return if (element is IdleHandler) {
                val p = MyIdleHandler(element)
                map[element] = p
                super.add(p)
            } else {
                super.add(element)
            }
        }

        override fun remove(element: Any?): Boolean {
            return if (element is MyIdleHandler) {
                val fixMe = element.idleHandler
                map.remove(fixMe)
                super.remove(element)
            } else {
                // If h was added earlier, map.remove(h) returns its wrapper p, and p is removed.
                // An unknown element is removed as itself.
                map.remove(element)?.let { super.remove(it) } ?: super.remove(element)
            }
        }

        override val size: Int
            get() = super.size

        override fun removeAt(index: Int): Any? {
            return super.removeAt(index)
        }
    }

    /**
     * Brackets the wrapped handler's queueIdle between startMsg and endMsg with isIdleMsg set. The
     * finally block reports the end even if the handler throws. The return value is passed through
     * unchanged, so the queue still keeps or drops the handler as before.
     */
    class MyIdleHandler(val idleHandler: IdleHandler) : IdleHandler {
        override fun queueIdle(): Boolean {
            TimeUtil.msgStart()
            isIdleMsg = true
            val wallStart = System.currentTimeMillis()
            startMsg("idle", wallStart)
            val ret: Boolean
            try {
                ret = idleHandler.queueIdle()
            } finally {
                endMsg(TimeUtil.getMillisDuration(), wallStart)
            }
            return ret
        }
    }

    private var isIdleMsg: Boolean = false

    private fun endMsg(millisDuration: Long, wallStart: Long) {
        isStartMsg = false
        val cpuTime: Long = TimeUtil.getWallDuration()
        val cpuDuration: Long = TimeUtil.getCpuDuration()

        msgType = 0
        if (isIdleMsg) {
            msgType = 2
        }
        val ll = listStackTrace
        val list = ll.toList()
        // Idle callbacks whose duration is 0 are not reported. Non-idle messages are always
        // reported.
        if (!isIdleMsg || millisDuration != 0L) {
            onMessage(
                msg = logContent,
                msgType = msgType,
                cpuTime = cpuTime,
                wallTime = cpuDuration,
                cpuDuration = millisDuration,
                wallStart = wallStart,
                stackTraceData = list,
                fetchStackCount = 0
            )
        }
        // Resets state for the next message and cancels the pending sample. The deque is cleared
        // only after the toList snapshot has been handed to listeners.
        isIdleMsg = false
        fetchStackCount = 0
        stackTraceHandler?.removeCallbacks(stackFetcher)
        ll.clear()
    }

    private fun fetchStacks() {
        // Removing first leaves at most one pending stackFetcher.
        stackTraceHandler?.removeCallbacks(stackFetcher)
        stackTraceHandler?.postDelayed(stackFetcher, DEFAULT_FETCH_STACK_PERIOD)
    }

    private fun onMessage(
        msg: String?,
        msgType: Int,
        cpuTime: Long,
        wallTime: Long,
        cpuDuration: Long,
        wallStart: Long,
        stackTraceData: List<StackTraceData>,
        fetchStackCount: Int
    ) {
        if (listeners.isEmpty()) {
            return
        }
        // The try wraps the whole loop. An exception from one listener is logged, and the
        // listeners after it are skipped for this report.
        try {
            for (listener in listeners) {
                listener.onMessage(
                    msg,
                    msgType,
                    cpuTime,
                    wallTime,
                    cpuDuration,
                    wallStart,
                    stackTraceData,
                    fetchStackCount
                )
            }
        } catch (t: Throwable) {
            MatrixLog.e(TAG, t.message)
        }
    }

    private fun fetchBlockMsg() {
    }

    /**
     * Runs at dispatch begin. With the defaults, the first sample comes about 300 ms in, with
     * roughly 300 ms between samples. The first interim report comes at about 900 ms, on the third
     * sample.
     */
    private fun startMsg(logContent: String?, wallStart: Long) {
        isStartMsg = true
        MessageOp.logContent = logContent
        beginTime = wallStart
        msgType = 0
        if (isIdleMsg) {
            msgType = 2
        }
        listStackTrace.clear()
        fetchStackCount = 0
        fetchStacks()
        fetchBlockMsg()
    }

    /**
     * Starts monitoring lazily on the first listener. Duplicate listeners are ignored.
     */
    fun addListener(listener: IMessageListener) {
        if (!hasInit) {
            MessageOp.start()
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: IMessageListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    fun setCheckBlockDelayTime(block_delay: Long) {
        if (block_delay < 500L) {
            return
        }
        DEFAULT_CHECK_BLOCK_TIME = block_delay
    }

    fun setFetchPeriod(period: Long) {
        if (period < 100L) {
            return
        }
        DEFAULT_FETCH_STACK_PERIOD = period
    }

    fun setNotifyMessageLimitSize(notifyMessageLimitSize: Int) {
        if (notifyMessageLimitSize < 3) {
            return
        }
        MessageOp.notifyMessageLimitSize = notifyMessageLimitSize
    }

    fun setSyncNotifyMessage(isSyncNotifyMessage: Boolean) {
        MessageOp.isSyncNotifyMessage = isSyncNotifyMessage
    }

    /**
     * hasInit makes repeated calls no-ops. The idle-handler swap is posted to the new handler
     * thread, so it runs off the caller's thread.
     */
    fun start() {
        if (hasInit) {
            return
        }
        hasInit = true
        val stackThread = MatrixHandlerThread.getNewHandlerThread("Stacktrace", 5)
        stackTraceHandler = Handler(stackThread.looper)
        stackTraceHandler?.post { detectIdleHandler() }
        LooperMonitor.register(looperListener)
    }

    /**
     * hasInit stays true after stop, so a later start() or addListener returns without registering
     * again.
     */
    fun stop() {
        LooperMonitor.unregister(looperListener)
        isStartMsg = false
        stackTraceHandler?.removeCallbacks(stackFetcher)
    }
}
