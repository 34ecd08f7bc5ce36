/*
 * Judges one slow main-thread message against three separate rules. For each rule that matches, it
 * reports through MyUtils.reportData and may call MyUtils.exitApp(). checkMainThread() runs the
 * rules in a fixed order: stack-tag match while in background, then full block, then long block.
 * Each rule is skipped unless its CdConfig threshold is at least 60 * 60, and thresholds and
 * switches are read again from CdConfig on every call. Each rule reports before it exits, so the
 * order decides which report is sent first.
 */
package com.cd.anr.checker.checker

import com.cd.anr.checker.config.CdConfig
import com.cd.anr.checker.util.MyUtils
import com.tormelin.shennong.ShennongCore
import com.tormelin.shennong.SnNetworHelper
import com.tormelin.shennong.utils.AppInfoUtils
import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.StackUtil

object MainThreadChecker {

    private const val TAG = "Matrix.MainThreadChecker"


    /**
     * 检测主线程是否阻塞了堆栈中的，对应的有比较关心的堆栈触发
     */
    private fun checkMainThreadBlockedByStackAndMessage(
        message: String?,
        interval: Int,
        beginTime: Long,
        cpuTime: Long,
        duration: Long,
        extra: Long,
        stack: MutableList<StackTraceData>
    ) {
        val config = CdConfig
        val mainThreadRealBlockedTime = config.mainThreadRealBlockedTime()
        val appForeground = SnNetworHelper.instance.isAppForeground()
        // Runs only while the status helper says the app is not foreground and the threshold is at
        // least 60 * 60.
        if (!appForeground && mainThreadRealBlockedTime >= 60 * 60) {
            // The duration must be strictly greater than the threshold, so threshold 5000 with
            // duration 5000 does not match. The stack must also pass MyUtils.isStartsWithTagsExt,
            // which receives the block tags and config.stackSizeNomal().
            if (duration > mainThreadRealBlockedTime && MyUtils.isStartsWithTagsExt(stack,  config.getBlockTags(), config.stackSizeNomal())) {
                val switchButtn = config.isFinishMainThreadRealBlocked()
                // isAppForeground holds the exit decision from config.isFinishApp(switch, state).
                // The actual foreground state is in appForeground.
                val isAppForeground = config.isFinishApp(switchButtn, appForeground)
                if (ShennongCore.getInstance().isDebug()) {
                    MatrixLog.i(
                        TAG,
                        "checkMainThreadBlockedByStackAndMessage  --> duration : $duration, mainThreadRealBlockedTime : $mainThreadRealBlockedTime " + "isFinish: $isAppForeground, isAppForeground: $appForeground"
                    )
                }

                // The report is sent before any exit. Its detail string carries the threshold,
                // switch, exit decision, state and sampled stack.
                MyUtils.reportData(
                    "checkMainThreadBlockedByStackAndMessage",
                    ("blockedTime:" + mainThreadRealBlockedTime + ",switch:" + config.isFinishMainThreadRealBlocked() + ",isFinish:" + isAppForeground + ",isAppForeground:" + appForeground + "," + stack),
                    message,
                    interval,
                    beginTime,
                    cpuTime,
                    duration
                )

                if (isAppForeground) {
                    MyUtils.exitApp()
                }
            }
        }
    }

    private fun checkMainThreadFullBlocked(
        message: String?,
        interval: Int,
        beginTime: Long,
        cpuTime: Long,
        duration: Long,
        extra: Long,
        stack: MutableList<StackTraceData>
    ) {
        val config = CdConfig
        val mainThreadFullBlockedTime = config.mainThreadFullBlockedTime()
        // Unlike the stack-tag check, this one also runs while the app is in foreground.
        if (mainThreadFullBlockedTime >= 60 * 60) {
            // Needs a duration strictly above the threshold and a stack that
            // MyUtils.isMainThreadFullBlocked accepts.
            if (duration > mainThreadFullBlockedTime && MyUtils.isMainThreadFullBlocked(stack)) {
                val isAppForeground: Boolean = SnNetworHelper.instance.isAppForeground()
                val isFinishMainThreadFullBlocked: Int = config.isFinishMainThreadFullBlocked()
                // Any positive switch value exits the app, whatever the foreground state.
                val isFinish: Boolean = isFinishMainThreadFullBlocked > 0
                if (ShennongCore.getInstance().isDebug()) {
                    MatrixLog.i(
                        TAG,
                        "checkMainThreadFullBlocked  --> duration : $duration, mainThreadFullBlockedTime : $mainThreadFullBlockedTime, isFinish: $isFinish, isAppForeground: $isAppForeground"
                    )
                }

                MyUtils.reportData(
                    "checkMainThreadFullBlocked",
                    ("fullBlockedTime:" + mainThreadFullBlockedTime + ",switch:" + config.isFinishMainThreadFullBlocked() + ",isFinish:" + isFinish + ",isAppForeground:" + isAppForeground + "," + stack),
                    message,
                    interval,
                    beginTime,
                    cpuTime,
                    duration
                )

                if (isFinish) {
                    MyUtils.exitApp()
                }
            }
        }
    }

    private fun checkMainThreadLongBlocked(
        message: String?,
        interval: Int,
        beginTime: Long,
        cpuTime: Long,
        duration: Long,
        extra: Long,
        stack: MutableList<StackTraceData>
    ) {
        val config = CdConfig
        if (config.mainThreadLongBlockedTime() >= 60 * 60) {
            // Uses >= here, unlike the other two rules, so threshold 5000 with duration 5000
            // matches. Tags are matched with config.stackSizeLimit() instead of stackSizeNomal().
            if (duration >= config.mainThreadLongBlockedTime() && MyUtils.isStartsWithTagsExt(stack, config.getBlockTags(), config.stackSizeLimit())) {
                val messageTimeout = AppInfoUtils.getBlockMessageTimeout()
                val isAppForeground = SnNetworHelper.instance.isAppForeground()
                // Unlike the full-block switch, this config value is used directly as the exit
                // condition.
                val isFinish = config.isFinishMainThreadLongBlocked()
                if (ShennongCore.getInstance().isDebug()) {
                    MatrixLog.i(
                        TAG,
                        "checkMainThreadLongBlocked  --> duration : $duration, mainThreadLongBlockedTime : ${config.mainThreadLongBlockedTime()}, isFinish: $isFinish, isAppForeground: $isAppForeground, messageTimeout: $messageTimeout"
                    )
                }

                // Reports with interval fixed at 3 instead of the incoming one. It also takes a
                // fresh main-thread Java stack at report time rather than the sampled list, and
                // the two can differ when this runs on the handler thread.
                MyUtils.reportData(
                    "mainThreadLongBlocked",
                    "BlockedTime:" + config.mainThreadLongBlockedTime() + ",switch:" + config.isFinishMainThreadLongBlocked() + ",isFinish:" + isFinish + ",isAppForeground:" + isAppForeground + ",messageTimeout:" + messageTimeout + ",astacks:" + SnNetworHelper.instance.getStacks() + ",stack:" + StackUtil.getMainThreadJavaStackTrace(),
                    message,
                    3,
                    beginTime,
                    cpuTime,
                    duration
                )
                if (isFinish) {
                    MyUtils.exitApp()
                }

            }
        }
    }

    /**
     * 主线程卡顿检测
     */
    fun checkMainThread(
        message: String?,
        interval: Int,
        beginTime: Long,
        cpuTime: Long,
        duration: Long,
        extra: Long,
        stack: MutableList<StackTraceData>
    ) {
        // Runs all three rules on the calling thread, so one message can produce more than one
        // report.
        checkMainThreadBlockedByStackAndMessage(
            message,
            interval,
            beginTime,
            cpuTime,
            duration,
            extra,
            stack
        )
        checkMainThreadFullBlocked(message, interval, beginTime, cpuTime, duration, extra, stack)
        checkMainThreadLongBlocked(message, interval, beginTime, cpuTime, duration, extra, stack)

    }


}
