/*
 * Helpers for a main-thread stall checker. They capture stack text from the current or main
 * thread, shorten page path strings, and time work with a clock chosen by CdConfig. They also test
 * sampled main-thread stacks against tag lists or for being all identical. Findings become an
 * event map sent through the core instance's reportEvent under one event name, and reportData
 * moves that work off the main thread. A restart helper relaunches the app's launch activity and
 * kills the process, with a stored timestamp limiting restarts to one per minute.
 */
package com.cd.anr.checker.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.os.Process.killProcess
import android.os.Process.myPid
import android.os.SystemClock
import android.text.TextUtils
import com.cd.anr.checker.config.CdConfig
import com.tormelin.shennong.ShennongCore
import com.tormelin.shennong.SnNetworHelper
import com.tormelin.shennong.config.SnServerConfig
import com.tormelin.shennong.utils.LogUtil
import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.trace.util.AppUtil
import com.tencent.matrix.trace.util.TimeUtil
import com.tencent.matrix.util.MatrixHandlerThread
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.MatrixUtil
import com.tencent.matrix.util.StackUtil
import java.lang.reflect.Field
import kotlin.system.exitProcess

object MyUtils {
    private const val KEY_LAST_RESTART_TIME = "key_last_restarttime"
    private const val REPORT_EVENT_ANR_TRACE = "anrTrace"
    private const val TAG: String = "Matrix.CommonUtils"

    /**
     * 获取当前方法栈
     */
    fun getStacks(): String {
        val sb = StringBuilder()
        val ste = Throwable().stackTrace

        if (ste == null) return ""

        val length = ste.size

        // Three or fewer frames yield "", and so do four to six, because the loop range below is
        // then empty.
        if (length <= 3) return ""

        // The first three and last three frames are dropped; with 10 frames, indices 3 to 6 are
        // kept, each followed by "|", trailing one included.
        for (i in 3..<length - 3) {
            sb.append(ste[i].toString()).append("|")
        }

        return sb.toString()
    }

    /**
     * 获取主线程栈
     */
    fun getMainThreadStacks(): String {
        val sb = StringBuilder()
        // This reads the main looper's thread trace from whatever thread calls it, so the result
        // is a snapshot taken while that thread keeps running.
        val ste: Array<StackTraceElement> = Looper.getMainLooper().thread.stackTrace
        for (ele in ste) {
            sb.append(ele.toString()).append("|")
        }
        return sb.toString()
    }

    /**
     * 对当前页面显示路径进行裁剪，每段只保留第一个“.”之后的部分，以“_”连接
     */
    fun filterActivitys(activitys: String): String {
        var activitiesStr: String? = activitys
        val sb = StringBuilder("")
        // Each "|" segment keeps what follows its first "." and gets a "_" appended; empty
        // segments are skipped. For example, "com.a.Main|x.Detail|Plain" gives
        // "a.Main_Detail_Plain_". Empty input returns "".
        if (!TextUtils.isEmpty(activitiesStr)) {
            val activitysArr: Array<String>? = activitiesStr?.split("|")?.toTypedArray()
            var activity: String
            val activitysCnt: Int = activitysArr!!.size

            if (activitysCnt != 0) {
                for (i in 0..<activitysCnt) {
                    activity = activitysArr[i]
                    if (TextUtils.isEmpty(activity)) {
                        continue
                    }
                    val stIdx = activity.indexOf(".")
                    if (stIdx != -1) {
                        activity = activity.substring(stIdx + 1)
                        sb.append(activity).append("_")
                    } else {
                        sb.append(activity).append("_")
                    }
                }
            }
        }
        activitiesStr = sb.toString()
        return activitiesStr
    }

    /**
     * 退出进程
     */
    fun exitApp() {
        exitProcess(0)
    }

    /**
     * 重新启动app
     */
    fun restartApp() {
        try {
            // Any failure here, including the !! on a null launch intent, is only logged, and the
            // process is still killed afterwards, so a failed relaunch still ends the app.
            val context: Context = ShennongCore.getInstance().getContext()
            val intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
            // NEW_TASK is set because the activity is started from a Context that may not be an
            // Activity.
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (t: Throwable) {
            MatrixLog.e(TAG, "restartApp  --> $t")
        }
        //杀死该应用进程
        killProcess(myPid())
    }

    /**
     * 检查重新启动app的时间间隔
     */
    fun checkLastRestartAppTime(): Boolean {
        // With no preferences, lastTime is null, the interval check is skipped and true is
        // returned; the save below then does nothing. A missing key reads as 0, which also permits
        // the restart.
        val sp: SharedPreferences? = SnServerConfig.mSharedPreferences
        val lastTime = sp?.getLong(KEY_LAST_RESTART_TIME, 0)
        val nowTime = System.currentTimeMillis()
        MatrixLog.i(TAG, "checkLastRestartAppTime  --> lastTime : $lastTime, nowTime : $nowTime")
        if (null != lastTime) {
            val timeMills = lastTime
            MatrixLog.i(TAG, "checkLastRestartAppTime  --> nowTime - timeMills : " + (nowTime - timeMills))
            //距上次重启不足一分钟，则不再重启
            if (nowTime > timeMills && nowTime - timeMills < 1 * 60 * 1000) {
                return false
            }
        }

        // The time is recorded only when a restart is permitted.
        saveString(KEY_LAST_RESTART_TIME, nowTime)
        return true
    }

    /**
     * It stores a Long, not a String. commit writes synchronously, and nothing happens when
     * preferences are null.
     */
    fun saveString(key: String, value: Long) {
        val sp: SharedPreferences? = SnServerConfig.mSharedPreferences
        sp?.edit()?.putLong(key, value)?.commit()
    }

    fun sleep(timeMills: Long) {
        try {
            // An interrupt ends the sleep early; the exception is printed, not rethrown.
            Thread.sleep(timeMills)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Setting 0 uses elapsedRealtime, which counts from boot including deep sleep, 1 uses
     * wall-clock time, and any other value uses TimeUtil. The value is read again on each access.
     */
    val startTime: Long
        get() {
            return if (CdConfig.useCountTimeWay() == 0) {
                SystemClock.elapsedRealtime()
            } else if (CdConfig.useCountTimeWay() == 1) {
                System.currentTimeMillis()
            } else {
                TimeUtil.getStartTime()
            }
        }

    /**
     * The argument must come from startTime under the same CdConfig setting, or two different
     * clocks are subtracted. For example, elapsedRealtime 5000 at start and 5800 now gives 800.
     */
    fun getCostTime(startTime: Long): Long {
        var costTime: Long = 0

        if (CdConfig.useCountTimeWay() == 0) {
            costTime = SystemClock.elapsedRealtime() - startTime
        } else if (CdConfig.useCountTimeWay() == 1) {
            costTime = System.currentTimeMillis() - startTime
        } else {
            costTime = TimeUtil.getCostTime(startTime)
        }

        return costTime
    }

    fun isMainThreadIdle(): Boolean {
        val stack: String = StackUtil.getMainThreadJavaStackTrace()
        // A main thread parked in nativePollOnce is waiting in its MessageQueue for the next
        // message rather than running one.
        return stack.contains("android.os.MessageQueue.nativePollOnce")
    }

    /**
     * Each sample counts at most once, because of the break after the first matching tag, and it
     * matches when its stack contains any tag. With limit 2 and samples matching, not matching,
     * then matching, true is returned at the third. A limit of 0 or less gives true after the
     * first sample, and an empty list gives false.
     */
    fun isStartsWithTagsExt(stack: List<StackTraceData>, tagList: List<String>, limit: Int): Boolean {
        if (stack.isEmpty()) {
            return false
        }

        var cnt = 0

        for (i in stack.indices) {
            val data = stack[i]
            for (tag in tagList) {
                if (data.stack.contains(tag)) {
                    cnt++
                    break
                }
            }
            if (cnt >= limit) {
                return true
            }
        }

        return false
    }

    /**
     * 判断卡顿栈是否为全死栈，即主线程所有卡顿日志都相同，都为同一行卡顿
     */
    fun isMainThreadFullBlocked(stack: List<StackTraceData>): Boolean {
        // A full block needs at least stackSizeLimit samples, all non-empty, none idle in
        // nativePollOnce, and all equal to the first. Index 0 is compared with itself but still
        // goes through the empty and idle checks.
        if (stack.isEmpty() || stack.size < CdConfig.stackSizeLimit()) {
            return false
        }
        val first = stack[0]

        for (index in stack.indices) {
            val next = stack[index]
            if (TextUtils.isEmpty(next.stack) || next.stack.contains("android.os.MessageQueue.nativePollOnce")
                || !TextUtils.equals(first.stack, next.stack)
            ) {
                return false
            }
        }

        return true
    }

    fun reportData(
        subType: String,
        info: String,
        content: String?,
        msgType: Int,
        wallTime: Long,
        cpuTime: Long,
        duration: Long
    ) {
        // The timestamp is taken at call time, before any posting to another thread.
        reportData(subType, info, content, msgType, wallTime, cpuTime, duration, System.currentTimeMillis())
    }

    fun reportData(
        subType: String,
        info: String,
        content: String?,
        msgType: Int,
        wallTime: Long,
        cpuTime: Long,
        duration: Long,
        nowTime: Long
    ) {
        // A null content becomes "null" through string concatenation. Session id, process name and
        // foreground flag are appended to it when the lambda runs, not when reportData is called.
        val runnable: () -> Unit = {
            val event: MutableMap<String, Any> = HashMap<String, Any>()
            event["content"] = (content
                    + " | seesionId=" + ShennongCore.getInstance().getSessionId()
                    + "|pname=" + MatrixUtil.getProcessName(ShennongCore.getInstance().getContext())
                    + "|isForeground=" + SnNetworHelper.isForeground())
            event["msgType"] = msgType
            event["wallTime"] = wallTime
            event["cpuTime"] = cpuTime
            event["stack"] = info
            event["duration"] = duration
            event["appInfo"] = AppUtil.getAppInfo(ShennongCore.getInstance().getContext())
            event["adPage"] = SnNetworHelper.getAdPage()
            event["timestamp"] = nowTime
            event["msgTimeout"] = 0
            event["subtype"] = subType
            MatrixLog.i(TAG, "reportData  --> subType : $subType")
            ShennongCore.getInstance().reportEvent(REPORT_EVENT_ANR_TRACE, event)
        }

        // From the main thread, collecting app info and reporting is posted to the matrix handler
        // thread so it cannot add to a stall. Other threads run it inline.
        if (MatrixUtil.isMainThread()) {
            MatrixHandlerThread.getDefaultHandler().post { runnable() }
        } else {
            runnable.invoke()
        }
    }

    fun reportDataEx(
        subType: String,
        info: String,
        content: String?,
        msgType: Int,
        wallTime: Long,
        cpuTime: Long,
        duration: Long
    ) {
        // Unlike reportData, this always runs on the calling thread, leaves out appInfo and
        // adPage, and takes the timestamp while the map is built.
        val event: MutableMap<String, Any> = HashMap<String, Any>()
        event["content"] = (content
                + " | seesionId=" + ShennongCore.getInstance().getSessionId()
                + " | pname=" + MatrixUtil.getProcessName(ShennongCore.getInstance().getContext())
                + " |isForeground=" + SnNetworHelper.isForeground())
        event["msgType"] = msgType
        event["wallTime"] = wallTime
        event["cpuTime"] = cpuTime
        event["stack"] = info
        event["duration"] = duration
        event["timestamp"] = System.currentTimeMillis()
        event["msgTimeout"] = 0
        event["subtype"] = subType

        MatrixLog.i(TAG, "reportDataEx  --> subType : $subType")

        ShennongCore.getInstance().reportEvent(REPORT_EVENT_ANR_TRACE, event)
    }

    fun getField(startClass: Class<*>?, fieldName: String?): Field? {
        var mStartClass: Class<*>? = startClass
        // The search walks from startClass up through its superclasses and returns the first
        // declared field with that name, made accessible, so a subclass field hides one of the
        // same name above it. Each class lacking the field logs an error, and null is returned
        // when none has it or startClass is null.
        while (mStartClass != null) {
            try {
                val f: Field = mStartClass.getDeclaredField(fieldName)
                f.setAccessible(true)
                return f
            } catch (throwable: Throwable) {
                LogUtil.e(MyUtils.TAG, "getField --> " + throwable.message)
            }
            mStartClass = mStartClass.getSuperclass()
        }
        return null
    }
}
