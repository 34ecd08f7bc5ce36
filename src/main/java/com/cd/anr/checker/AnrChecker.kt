/*
 * Times application startup and hands slow main-thread messages from MessageOp to
 * MainThreadChecker, reporting slow starts and possibly restarting the app. start() acts once per
 * process, and only when CdConfig's hook way is positive. It calls applicationBegin(), pushes
 * settings into MessageOp and registers an app-status listener and a message listener.
 * applicationBegin() records startTime and may post delayApplicationOnCreate to the handler
 * thread. applicationOnCreateEnd() cancels that fallback, or is called by it with isNormal 0.
 * Posted work runs on the thread behind getMyHandler(), which is rebuilt when a call finds that
 * thread dead.
 */
package com.cd.anr.checker

import android.os.Handler
import android.os.HandlerThread
import com.cd.anr.checker.checker.MainThreadChecker
import com.cd.anr.checker.config.CdConfig
import com.cd.anr.checker.util.MyUtils
import com.cd.anr.checker.util.SpUtils
import com.tormelin.shennong.ShennongCore
import com.tormelin.shennong.SnNetworHelper
import com.tormelin.shennong.app.IOnAppStatusChangedListener
import com.tencent.matrix.trace.core.MessageOp
import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.trace.listeners.IMessageListener
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.StackUtil
import android.content.Intent

object AnrChecker {

    /**
     * 统计应用默认启动的时间
     */
    private val delayApplicationOnCreate = Runnable {
        MatrixLog.i(TAG, "applicationBegin::run -- > applicationHasEnd : $applicationHasEnd")
        // This runs on the handler thread and applicationHasEnd is set elsewhere, so the field is
        // volatile. If the app already finished, the fallback does nothing.
        if (!applicationHasEnd) {
            applicationOnCreateEnd(0)
        }
    }

    /**
     * Set by start() so that later calls return before any listener is registered again.
     */
    @Volatile
    private var isStarted = false

    private const val TAG = "Matrix.AnrHooker"
    private var threadHandler: Handler? = null
    /**
     * getMyHandler() appends " 1" each time it replaces a dead thread, so every replacement gets a
     * longer name.
     */
    private var handlerName = "Apm.anrchecker"

    /**
     * Creates and starts a new max-priority thread on every call. Starting it matters, because
     * HandlerThread.getLooper() returns null for a thread that was never started.
     */
    private fun getHandlerThread(): HandlerThread {
        val handlerThread = HandlerThread(handlerName)
        handlerThread.run {
            priority = Thread.MAX_PRIORITY
            start()
        }
        return handlerThread
    }

    /**
     * Wall-clock time of the last move to background. 0 means foreground, or that no status change
     * has been seen yet.
     */
    @Volatile
    private var enterBackgroundTime = 0L
    /**
     * Set only by applicationBegin(). While it is 0, applicationOnCreateEnd() skips the cost
     * check.
     */
    private var startTime = 0L

    @Volatile
    private var applicationHasEnd = false

    /**
     * Makes applicationBegin() run its body at most once.
     */
    @Volatile
    private var applicationHasBegin = false
    private var debugHooker = 0

    /**
     * 应用启动统计开始
     */
    fun applicationBegin() {
        if (applicationHasBegin) {
            return
        }
        applicationHasBegin = true
        startTime = System.currentTimeMillis()

        val timeout: Long = CdConfig.applicationOnCreateTimeout().toLong()

        MatrixLog.i(TAG, "applicationBegin -- > timeout : $timeout")
        // The timeout is used as a postDelayed delay in milliseconds. The fallback is scheduled
        // only when it is at least 60 * 60, so 5000 schedules it and 1000 does not.
        if (timeout >= 60 * 60) {
            getMyHandler()?.postDelayed(delayApplicationOnCreate, timeout)
        }
    }

    /**
     * 应用启动已完成
     */
    fun applicationOnCreateEnd(isNormal: Int) {
        MatrixLog.i(TAG, "applicationOnCreateEnd -- > isNormal : $isNormal, startTime : $startTime")
        // Set before any early return, so a fallback that is still pending and runs later skips
        // its call.
        applicationHasEnd = true
        SpUtils.reportDatas()
        val config = CdConfig
        val timeout = config.applicationOnCreateTimeout().toLong()
        // A non-positive timeout turns off the cost check entirely.
        if (timeout <= 0) {
            return
        }
        // Cancels the pending fallback after a normal finish. When the fallback itself is the
        // caller, this has no effect.
        getMyHandler()?.removeCallbacks(delayApplicationOnCreate)
        var costTime = 0L
        // startTime 0 means applicationBegin() never ran, so there is nothing to measure.
        if (startTime > 0) {
            val currentTimeMillis = System.currentTimeMillis()
            costTime = currentTimeMillis - startTime

            MatrixLog.i(
                TAG,
                "applicationOnCreateEnd -- > isNormal : $isNormal, costTime : $costTime, timeout : $timeout, nowTime : $currentTimeMillis, startTime : $startTime"
            )
            // Example: startTime 1000, now 9000 and timeout 5000 give costTime 8000, which reaches
            // the threshold.
            if (costTime >= timeout) {
                // The fallback passes 0. This branch captures the main thread's Java stack, saves
                // it through SpUtils and may restart the app.
                if (isNormal == 0) {
                    val javaStack =
                        StackUtil.getMainThreadJavaStackTrace()
                    val isFinishOnCreateTimeout: Int = config.isFinishApplicationOnCreateTimeout()
                    var isFinish = false
                    // Any positive switch value enables the restart.
                    if (isFinishOnCreateTimeout > 0) {
                        isFinish = true
                    }
                    MatrixLog.i(
                        TAG,
                        "applicationOnCreateEnd -- > isNormal : $isNormal, isFinish : $isFinish, isFinishApplicationOnCreateTimeout : $isFinishOnCreateTimeout"
                    )

                    SpUtils.saveReportData(
                        "applicationOnCreateTimeout",
                        "applicationOnCreate_exit isNormal:" + isNormal + ",costTime:" + costTime + ",switch:" + config.isFinishApplicationOnCreateTimeout() + ",isFinish:true" + ",isAppForeground:false" + ",stack:" + javaStack,
                        costTime
                    )
                    // A restart needs both the switch and MyUtils.checkLastRestartAppTime()
                    // returning true.
                    if (isFinish && MyUtils.checkLastRestartAppTime()) {
                        MyUtils.restartApp()
                    }
                } else {
                    // Any non-zero isNormal only reports the slow start. This branch never
                    // restarts the app.
                    MyUtils.reportData(
                        "applicationOnCreateTimeout1",
                        ("applicationOnCreate isNormal : " + isNormal + ", costTime: " + costTime + ", isFinish:" + config.isFinishApplicationOnCreateTimeout() + ",isAppForeground:false"),
                        "application time out",
                        0,
                        costTime,
                        0L,
                        costTime
                    )
                }
            }
        }
    }

    fun debugHook(wayHookInput: Int) {
        debugHooker = wayHookInput
    }

    /**
     * Called with true on foreground, which clears the timestamp, and with false on background,
     * which records it.
     */
    fun enterBackground(isForeground: Boolean) {
        if (isForeground) {
            enterBackgroundTime = 0
        } else {
            enterBackgroundTime = System.currentTimeMillis()
        }

        MatrixLog.i(TAG, "enterBackground  --> $isForeground, enterBackgroundTime : $enterBackgroundTime")

    }

    val appStartTime: Long
        get() = startTime

    fun getDebugHooker(): Int {
        return debugHooker
    }

    /**
     * Elapsed background time in milliseconds. It is non-zero only when a timestamp exists and the
     * status helper also says the app is not foreground. Example: backgrounded at 10000 and read
     * at 13000 gives 3000.
     */
    val inBackgroundTime: Long
        get() = if (enterBackgroundTime != 0L && !SnNetworHelper.instance.isAppForeground()) {
            System.currentTimeMillis() - enterBackgroundTime
        } else {
            0
        }

    /**
     * Creates the handler on first use. If its looper thread has died, it quits the old looper and
     * starts a new thread under a new name.
     */
    fun getMyHandler(): Handler? {
        if (threadHandler == null) {
            threadHandler = Handler(getHandlerThread().looper)
        }
        if (threadHandler?.looper?.thread?.isAlive == false) {
            threadHandler?.looper?.quit()
            threadHandler = null
            handlerName += " 1"
            threadHandler = Handler(getHandlerThread().looper)
        }
        return threadHandler
    }

    fun setDebugHooker(debugHooker: Int) {
        AnrChecker.debugHooker = debugHooker
    }

    /**
     * 初始化
     */
    fun start() {
        MatrixLog.i(TAG, "start  --> isStarted : $isStarted, isEmulator : ${ShennongCore.getInstance().isEmulator()}")
        // Returns early when already started or when running on an emulator.
        if (isStarted || ShennongCore.getInstance().isEmulator()) return
        isStarted = true
        ShennongCore.getInstance().setVersion("1.0.003")

        val config = CdConfig
        val wayHookInput = config.getHookInputWay()

        MatrixLog.i(TAG, "start  --> wayHookInput : $wayHookInput")

        // A non-positive hook way installs nothing, so there is no startup timing and no message
        // listener.
        if (wayHookInput > 0) {
            applicationBegin()
            MessageOp.setCheckBlockDelayTime(910)
            // Copies CdConfig's notify and fetch settings into MessageOp before the listener is
            // added.
            MessageOp.setSyncNotifyMessage(config.isSyncNotifyMessage())
            MessageOp.setNotifyMessageLimitSize(config.notifyMessageLimitSize())
            MessageOp.setFetchPeriod(config.getFetchStackPeriod())
            // Keeps enterBackgroundTime in step with the app status reported by the helper.
            SnNetworHelper.instance.addListener(object : IOnAppStatusChangedListener {
                override fun onForeground(activity: Intent?) {
                    enterBackground(true)
                }

                override fun onBackground(activity: Intent?) {
                    enterBackground(false)
                }
            })
            MessageOp.addListener(object : IMessageListener {
                override fun onMessage(message: String?, interval: Int, beginTime: Long, cpuTime: Long, duration: Long, extra: Long, stack: MutableList<StackTraceData>, stackSize: Int) {
                    // Only durations in [3600, 200000) are checked. For example, 5000 passes,
                    // while 3000 and 250000 are dropped.
                    if (3600L <= duration && duration < 200000L) {
                        // When interval is 1, the checks run on the callback's thread. Otherwise
                        // they run later on the handler thread, and the lambda captures the same
                        // stack list.
                        if (interval == 1) {
                            MainThreadChecker.checkMainThread(message, interval, beginTime, cpuTime, duration, extra, stack)
                        } else {
                            getMyHandler()?.post {
                                MainThreadChecker.checkMainThread(message, interval, beginTime, cpuTime, duration, extra, stack)
                            }
                        }
                    }

                }
            })
        }
    }
}
