/*
 * Watches main-thread message timing and the activity stack, reports slow work to ShennongCore,
 * and closes ad screens. Ad screens are recognised by class name against two registries seeded in
 * init, which addActivityName and addViewName can extend; the top of the weakly held activityList
 * is its last element. start must run first because it creates the background handler; until then
 * every post to it is dropped, since handler is null. Each report fills a HashMap and hands it to
 * ShennongCore.report under the anrTrace type with a subtype. finishAdActivities and
 * checkManyMessages both use messageList and both clear it.
 */
package com.cd.ads

import android.app.Activity
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.tormelin.shennong.SnNetworHelper
import com.tormelin.shennong.ShennongCore
import com.tormelin.shennong.config.SnServerConfig
import com.tormelin.shennong.utils.AppInfoUtils
import com.tencent.matrix.trace.core.MessageOp
import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.trace.listeners.IMessageListener
import com.tencent.matrix.trace.util.AppUtil
import com.tencent.matrix.util.GsonHelper
import com.tencent.matrix.util.MatrixHandlerThread
import com.tencent.matrix.util.MatrixLog
import message.MessageRecord
import java.lang.ref.WeakReference
import java.util.LinkedList

object AdsCanary {
    private const val logTag = "Matrix.AdsCanary"
    private const val anrTraceType = "anrTrace"
    private const val enterAdPageSubtype = "enterAdPage"
    private const val checkAndFinishAdSubtype = "checkAndFinishAd"
    private const val denseMessageSubtype = "denseMessage"
    private const val blockMessageSubtype = "blockMessage"
    private const val blockServiceSubtype = "blockService"
    private const val blockReceiverSubtype = "blockReceiver"
    private const val manyMessagesSubtype = "manyMessages"

    /**
     * Both limits are in milliseconds: 60000 and its negative.
     */
    private const val blockTimeoutMs = 60 * 1000
    private const val negativeBlockTimeoutMs = -60 * 1000

    /**
     * Used as a set of fully qualified activity class names; every value stored is true, and only
     * key presence is tested.
     */
    private val adActivityNames: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Set of fully qualified ViewGroup class names that traverseAndRemoveAdViews detaches; values
     * are always true.
     */
    private val adViewNames: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Weak references let activities be collected without being removed here, so every reader must
     * handle get() returning null. The last element is treated as the top of the stack.
     */
    private val activityList = LinkedList<WeakReference<Activity>>()

    /**
     * Uptime in milliseconds of the last accepted isReadyAndScheduleCheck call. Starting at 0
     * means the first call passes only once uptime reaches 3000 ms.
     */
    private var lastFetchTime = 0L

    /**
     * Set before the app-info fetch is posted and cleared inside the posted block, so a second
     * fetch cannot be queued while one is pending.
     */
    private var fetchingAppInfo = false

    private var appInfo : String? = null

    private const val textViewerActivityName = "com.tormelin.bookread.text.TextViewerActivity"

    /**
     * Uptime throttle shared by both report branches of finishAdActivities, so at most one
     * checkAndFinishAd report is sent per 3000 ms whichever branch runs.
     */
    private var lastFinishCheckTime = 0L

    /**
     * Null until start; all background work is posted through it with a safe call, so posts made
     * earlier are silently lost.
     */
    private var handler: Handler? = null

    /**
     * Volatile so that a start call on one thread is seen by the next caller on another, which
     * keeps the setup from running twice.
     */
    @Volatile
    private var started = false

    /**
     * Number of consecutive 10-second windows in checkManyMessages that held more than 1700
     * messages.
     */
    private var manyMessageCount = 0

    /**
     * Running sum of message durations in the current checkManyMessages window; once it reaches
     * 1100 ms the window is discarded.
     */
    private var totalMessageDuration = 0L

    /**
     * Volatile because it is written from the handler thread and from callers of
     * finishAdActivities. startAdActivity and the reader-page branch of finishAdActivities set it
     * to false.
     */
    @Volatile
    private var readyToCheck = true

    /**
     * Shared record buffer: checkManyMessages appends to it and resets it, and finishAdActivities
     * empties it on every call.
     */
    private val messageList = LinkedList<MessageRecord>()

    private var messageCount = 0L

    /**
     * Default of 8000 ms; setMessageWindow replaces it with any value, without checking it.
     */
    private var messageWindowMs = 8000L

    /**
     * Seeds the registries once, when the object is first used; addActivityName and addViewName
     * can add more names later.
     */
    init {
        adActivityNames.put("com.tormelin.bookread.text.TextViewerActivity",true)
        adActivityNames.put("com.tormelin.advertise.AdvertiseAttachActivity",true)
        adActivityNames.put("com.tormelin.advertise.AdvertiseRewardLoadActivity",true)
        adActivityNames.put("com.vungle.ads.internal.ui.VungleActivity",true)
        adActivityNames.put("com.vungle.warren.ui.VungleActivity",true)
        adActivityNames.put("com.google.android.gms.ads.AdActivity",true)
        adActivityNames.put("com.facebook.ads.AudienceNetworkActivity",true)
        adActivityNames.put("com.unity3d.services.ads.adunit.AdUnitActivity",true)
        adActivityNames.put("com.unity3d.services.ads.adunit.AdUnitTransparentActivity",true)
        adActivityNames.put("com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity",true)
        adActivityNames.put("com.unity3d.services.ads.adunit.AdUnitSoftwareActivity",true)
        adActivityNames.put("com.applovin.adview.AppLovinFullscreenActivity",true)
        adActivityNames.put("com.applovin.sdk.AppLovinWebViewActivity",true)
        adActivityNames.put("com.applovin.adview.AppLovinFullscreenThemedActivity",true)
        adActivityNames.put("com.applovin.mediation.hybridAds.MaxHybridMRecAdActivity",true)
        adActivityNames.put("com.applovin.mediation.hybridAds.MaxHybridNativeAdActivity",true)

        adViewNames.put("com.google.android.gms.ads.AdView",true)
        adViewNames.put("com.google.android.gms.ads.nativead.NativeAdView",true)
        adViewNames.put("com.applovin.mediation.ads.MaxAdView",true)
        adViewNames.put("com.applovin.mediation.nativeAds.MaxNativeAdView",true)
    }

    /**
     * 发现足够离谱的就上报
     * @param limitTime mill
     */
    private fun shouldReport(limitTime:Long) : Boolean{
        // Both keys are read from server config, and any value that is not an Int counts as
        // absent. With reportMsgStatus 1 and msgLimitTime 3000, a 6000 ms message reports and a
        // 2000 ms one does not. Any other status, or a missing limit, returns false.
        val management = SnServerConfig
        val reportStatus = management.getConfigByKey("reportMsgStatus")
        val status = if(reportStatus is Int) reportStatus else 0
        if(status == 1){
            val msgLimitTime = management.getConfigByKey("msgLimitTime")
            if(msgLimitTime is Int && msgLimitTime.toLong() < limitTime){
                return true
            }
        }
        return false
    }
    private fun printActivityList() {
        // Logging of the stack happens only in debug builds.
        if (!ShennongCore.getInstance().isDebug()) {
            return
        }
        if (activityList.isNullOrEmpty()) {
            return
        }
        val activityList = activityList
        val size = activityList.size
        MatrixLog.i(logTag, "printActivitys  --> mActivityList.size : $size")
        // Walks from top to bottom, so index size-1 is printed first, and entries whose activity
        // was collected are skipped.
        for (i in size - 1 downTo 0) {
            val lightActivity = activityList[i]
            if (lightActivity.get() == null) {
                continue
            }

            val activity = lightActivity.get()
            MatrixLog.i(logTag, "$i  --> ${activity!!.javaClass.name}")
        }
    }


    private fun removeActivity(activity: Activity) {
        if (activityList.isEmpty()) {
            return
        }

        // Searches from the top by reference equality and removes only the first match, so a
        // duplicated entry would leave one copy behind.
        for (i in activityList.size - 1 downTo 0) {
            val lightActivity = activityList[i]

            if (lightActivity.get() == activity) {
                activityList.remove(lightActivity)
                return
            }
        }
    }

    private fun reportBlockMessage(
        messageStr: String?,
        messageType: Int,
        wallTime: Long,
        cpuTime: Long,
        duration: Long,
        stackList: MutableList<StackTraceData>?
    ) {
        // Gate on server config first: nothing is built unless shouldReport accepts this duration.
        if(!shouldReport(duration)) return

        val msgTimeout = AppInfoUtils.getBlockMessageTimeout()
        val json = HashMap<String, Any?>()
        val now = ShennongCore.getInstance().getSessionId()
        val anrInfo = SnServerConfig.anrHappenInfo
        // The content field bundles the raw message text with the session id, the last ANR info
        // and the foreground flag into one pipe-separated string.
        json["content"] = "$messageStr | seesionId=${now} | anrInfo=$anrInfo |isForeground=${SnNetworHelper.isForeground()}"
        json["msgType"] = messageType
        json["wallTime"] = wallTime
        json["cpuTime"] = cpuTime
        // A null stack list is serialised as an empty JSON array, so the field is always present.
        json["stack"] = GsonHelper.toJson(stackList ?: ArrayList<StackTraceData>())
        json["duration"] = duration
        json["appInfo"] = AppUtil.getAppInfo(ShennongCore.getInstance().getContext())
        json["adPage"] = SnNetworHelper.getCurrentPage()
        json["timestamp"] = System.currentTimeMillis()
        json["msgTimeout"] = msgTimeout

        // Subtype refinement is applied only to message type 1; every other type falls through to
        // denseMessage.
        if(messageType == 1){
            val management = SnServerConfig
            // The text-marker checks apply only when the message text names ActivityThread.
            if(!messageStr.isNullOrEmpty() && messageStr.contains("android.app.ActivityThread")
                && (messageStr.contains("null: 114")  || messageStr.contains("null: 115"))){
                if(management.isForegroundService){
                    // Thresholds: for a foreground service the duration must exceed 18000 ms, and
                    // otherwise 198000 ms. A 20000 ms message is tagged blockService only in the
                    // foreground case.
                    if(duration > 20*1000-2*1000){
                        json["subtype"] = blockServiceSubtype
                    }
                }else{
                    if(duration > 200*1000-2*1000) {
                        json["subtype"] = blockServiceSubtype
                    }
                }
            }else if (!messageStr.isNullOrEmpty() && messageStr.contains("android.app.ActivityThread")
                && (messageStr.contains("null: 113") || messageStr.contains("android.app.LoadedApk\$ReceiverDispatcher\$Args"))){
                if(management.isForegroundReceiver){
                    // Thresholds: for a foreground receiver the duration must exceed 8900 ms, and
                    // otherwise 58000 ms. A 9000 ms receiver message qualifies only in the
                    // foreground case.
                    if(duration > 8*1000+900){
                        json["subtype"] = blockReceiverSubtype
                    }
                }else{
                    if(duration > 55*1000+3000) {
                        json["subtype"] = blockReceiverSubtype
                    }
                }
            }else{
                // For other type-1 messages, blockMessage needs both a configured timeout below
                // -8000 and a duration above 8000 ms. With a timeout of -10000 and a duration of
                // 9000 it is tagged; with a timeout of -5000 it stays denseMessage.
                if(msgTimeout < -8000 && duration > 8000){
                    json["subtype"] = blockMessageSubtype
                }
            }
        }

        // Fallback, so every report carries a subtype.
        if(!json.containsKey("subtype")){
            json["subtype"] = denseMessageSubtype
        }
        ShennongCore.getInstance().report(anrTraceType, json)
    }

    private fun startAdActivity() {
        // Marks a check as in progress; readyToCheck stays false until some other path sets it
        // back to true.
        readyToCheck = false
        logMessage("startAdActivity  --->")
    }

    /**
     * Depth-first walk over ViewGroup children. A matching ad view is not descended into, and
     * plain View children are never matched. To match, a view must be visible and have non-zero
     * width and height.
     */
    private fun traverseAndRemoveAdViews(viewGroup: ViewGroup?) {
        if (viewGroup == null) {
            return
        }

        val childCount = viewGroup.childCount

        for (i in 0 until childCount) {
            val childVg = viewGroup.getChildAt(i)
            if (childVg is ViewGroup) {
                if (adViewNames.containsKey(childVg.javaClass.name) && childVg.visibility == View.VISIBLE && childVg.width > 0 && childVg.height > 0) {
                    logMessage("traversalView  --> has find a AdView : ${childVg.javaClass.name}")

                    val parent = childVg.parent

                    if (parent is ViewGroup) {
                        // Removal is posted to the main looper rather than done in place, so the
                        // loop's childCount and indices stay valid while the walk continues.
                        MatrixHandlerThread.getDefaultMainHandler().post {
                            parent.removeView(childVg)
                        }
                    }
                } else {
                    traverseAndRemoveAdViews(childVg)
                }
            }
        }
    }

    private fun registerMessageListener() {
        logMessage("monitorMessage  --> ")
        // The listener receives per-message timing from the Matrix message hook; all of the work
        // it does is handed to the background handler.
        MessageOp.addListener(object : IMessageListener {

            override fun onMessage(

                messageStr: String?,
                messageType: Int,
                wallTime: Long,
                cpuTime: Long,
                duration: Long,
                adsDuration: Long,
                stackList: MutableList<StackTraceData>,
                methodId: Int
            ) {
                // A non-positive server ads duration turns the listener off completely.
                if (SnServerConfig.getAdsDuration() <= 0) {
                    return
                }
                // Only messages longer than 5000 ms are forwarded. reportBlockMessage then filters
                // them again against msgLimitTime, so the stricter of the two limits wins.
                if(duration>5*1000){
                    handler?.post {
                        reportBlockMessage(
                            messageStr,
                            messageType,
                            wallTime,
                            cpuTime,
                            duration,
                            stackList
                        )
                    }
                }

                return

                if(adsDuration <= negativeBlockTimeoutMs){
                    handler?.postDelayed({
                        if (readyToCheck) {
                            return@postDelayed
                        }

                        if (isTopActivityAd()) {
                            readyToCheck = true
                            finishAdActivities(true,wallTime.toInt(),cpuTime.toInt(),duration.toInt(),messageType)
                        } else {
                            readyToCheck = true
                        }
                    },1000)
                    return
                }

                val adsDurationLimit = SnServerConfig.getAdsDuration()

                val doAction : () -> Unit = {
                    if (isTopActivityAd()) {
                        if(messageList.isNotEmpty() && messageList.last().msgType == 1){
                            messageList.removeLast()
                        }
                        val currentTime = System.currentTimeMillis()
                        val message = MessageRecord(wallTime,messageType,cpuTime,duration,currentTime)
                        messageList.add(message)
                        val messagesSize = messageList.size
                        if (messagesSize >= 100 && messagesSize >= messageCount+100||
                            duration >= 500) {
                            val startTime = currentTime - messageWindowMs
                            var index = -1
                            for (i in 0 until messagesSize) {
                                val msg = messageList[i]
                                if(msg.time >= startTime){ // 删除滑动的8秒中上一个第一次满足时间
                                    break
                                }
                                index = i
                            }
                            if(index != -1){
                                val subList = messageList.subList(0, index)
                                messageList.removeAll(subList.toList())
                            }
                            val currentMessageCount = messageList.size
                            messageCount = currentMessageCount.toLong()
                            var totalCpuTime = 0
                            var totalDuration = 0
                            var totalWallTime = 0
                            if(!messageList.isNullOrEmpty()){
                                messageList.forEach {
                                    if(it.cpuTime > 0){
                                        totalCpuTime += it.cpuTime.toInt()
                                    }
                                    if(it.duration < 20*1000){
                                        totalDuration += it.duration.toInt()
                                    }
                                    totalWallTime += it.wallTime.toInt()
                                }
                                if (ShennongCore.getInstance().isDebug()) {
                                    MatrixLog.i(
                                        logTag,
                                        "onMessage  --->  index: $index, currentMessageCount: $messageCount," +
                                                " adsDuration: ${adsDurationLimit}, totalCpuTime:$totalCpuTime, totalDuration : $totalDuration"
                                    )
                                }
                                if(totalDuration - totalCpuTime >= adsDurationLimit || totalCpuTime >= adsDurationLimit){
                                    readyToCheck = true
                                    finishAdActivities(false,totalCpuTime,totalDuration,totalWallTime,messageType)
                                }
                            }
                        }
                    }else{
                        readyToCheck = true
                    }
                }

                handler?.post {
                    try {
                        doAction()
                    }catch (e: Throwable) {
                        MatrixLog.e(logTag, "onMessage::doAction  --->  ${e.message}")
                    }
                }
            }
        } )
    }

    /**
     * Runs the runnable on the background thread; the runnable is dropped if start has not run
     * yet.
     */
    fun postToHandler(runnable: Runnable) {
        handler?.post(runnable)
    }

    /**
     * Alias of postDelayedToHandler, with the same drop-before-start behaviour.
     */
    fun postDelayed(runnable: Runnable, delayMs: Long) = postDelayedToHandler(runnable, delayMs)

    fun postDelayedToHandler(runnable: Runnable,delayMs:Long) {
        handler?.postDelayed(runnable, delayMs)
    }

    fun setMessageWindow(windowMs: Long) {
        messageWindowMs = windowMs
    }

    // Reports when more than 1700 messages pile up within 10 seconds three windows in a row.
    private fun checkManyMessages(msgType: Int, wallTime: Long, cpuTime: Long, duration: Long, uptime: Long) {
        // The duration is added before the window check. One window worth 1100 ms or more of busy
        // time is discarded without counting, so this path tracks many short messages, not slow
        // ones.
        totalMessageDuration += duration
        if (totalMessageDuration >= 1100L) {
            messageList.clear()
            manyMessageCount = 0
            totalMessageDuration = 0L
            return
        }
        // Records are timestamped with uptime, and the window length is measured from the oldest
        // remaining record.
        val message = MessageRecord(wallTime, msgType, cpuTime, duration, SystemClock.uptimeMillis())
        messageList.add(message)
        if (SystemClock.uptimeMillis() - messageList.first().time >= 10000L) {
            val size = messageList.size
            if (size > 1700) {
                // Pre-increment: the report fires when the third over-limit window in a row
                // closes, and the streak then restarts at zero. For example, windows of 1800, 1750
                // and 1900 messages give one report; a window of 1600 in between resets the count.
                if (++manyMessageCount >= 3) {
                    manyMessageCount = 0
                    val json = HashMap<String, Any?>()
                    val sessionId = ShennongCore.getInstance().getSessionId()
                    val anrInfo = SnServerConfig.anrHappenInfo
                    json["content"] = "seesionId=$sessionId | anrInfo=$anrInfo |isForeground=${SnNetworHelper.isForeground()}"
                    json["msgType"] = msgType
                    json["wallTime"] = wallTime
                    json["cpuTime"] = cpuTime
                    // No stack is captured on this path; the stack field carries only the window's
                    // message count.
                    json["stack"] = "messageList.size : $size"
                    json["duration"] = totalMessageDuration
                    json["appInfo"] = AppUtil.getAppInfo(ShennongCore.getInstance().getContext())
                    json["adPage"] = SnNetworHelper.getCurrentPage()
                    json["timestamp"] = System.currentTimeMillis()
                    json["msgTimeout"] = 0
                    json["subtype"] = manyMessagesSubtype
                    ShennongCore.getInstance().report(anrTraceType, json)
                }
            } else {
                manyMessageCount = 0
            }
            // Each closed window starts a fresh buffer and duration sum, whether it reported or
            // not.
            messageList.clear()
            totalMessageDuration = 0L
        }
    }

    private fun isReadyAndScheduleCheck() {
        val ct = SystemClock.uptimeMillis()
        // Throttled in two ways: at least 3000 ms of uptime since the last accepted call, and no
        // fetch still pending. Calls at 5000 and 6500 ms give one fetch, and a call at 8000 ms
        // would give another.
        if (ct - lastFetchTime >= 3000L && !fetchingAppInfo) {
            fetchingAppInfo = true
            lastFetchTime = SystemClock.uptimeMillis()

            // 去更新appInfo数据
            startAdActivity()
            // The fetch and the enterAdPage report run on the background thread. The cached
            // appInfo is tagged with the fetch time and pushed into ShennongCore before the report
            // is sent.
            handler?.post {
                appInfo = AppUtil.getAppInfo(ShennongCore.getInstance().getContext()) + "|time=" + lastFetchTime
                fetchingAppInfo = false
                MatrixLog.i(logTag, "fetchAppInfo  --> $appInfo")
                ShennongCore.getInstance().setAppInfo(appInfo)
                val json = HashMap<String, Any?>()
                json["appInfo"] = appInfo.toString()
                json["adPage"] = SnNetworHelper.getCurrentPage()
                json["subtype"] = enterAdPageSubtype
                json["timestamp"] = System.currentTimeMillis()
                json["status"] = 0
                ShennongCore.getInstance().report(anrTraceType, json)
            }
        }
    }

    fun start() {
        // Idempotent, and it does nothing when ShennongCore is disabled; the started flag is set
        // before any setup runs.
        if (started || ShennongCore.getInstance().isDisabled()) {
            return
        }
        started = true
        ShennongCore.getInstance().setSdkVersion("1.0.653")
        MatrixLog.setIsDebug(ShennongCore.getInstance().isDebug())
        logMessage("start  --> ")
        AppUtil.isDebug = ShennongCore.getInstance().isDebug()

        // A dedicated handler thread holds all of this object's background work, so reporting and
        // config handling stay off the caller's thread.
        val handlerThread =
            MatrixHandlerThread.getNewHandlerThread("adsHandler", Thread.NORM_PRIORITY)

        handler = Handler(handlerThread.getLooper())

        val logData = SnServerConfig
        logMessage("start  --> isConfigLoaded : ${logData.isConfigLoaded}")
        // Saved reduce data is loaded now if config is ready; otherwise StartConfigListener is
        // registered to handle it once config arrives.
        if (logData.isConfigLoaded) {
            AdsControl.loadLastReduceData()
        } else {
            logData.addListener(StartConfigListener())
        }

        SnNetworHelper.start()
    }


    /**
     * Returns the object itself so calls can be chained. A duplicate name just overwrites the same
     * key.
     */
    fun addActivityName(activityName: String): AdsCanary {
        adActivityNames.put(activityName, true)
        return AdsCanary
    }

    fun addViewName(viewName: String): AdsCanary {
        adViewNames.put(viewName, true)
        return AdsCanary
    }

    /**
     * Returns false only when there is nothing to act on: the activity list is empty and isOneMsg
     * is false, or a collected activity is found during the walk. Every call clears the shared
     * message buffer and its count first.
     */
    fun finishAdActivities(isOneMsg: Boolean, cpuTime: Int, duration: Int, wallTime: Int, msgType: Int): Boolean {
        logMessage("finishAdActivitys  --> ")
        messageList.clear()
        messageCount = 0
        val currentTimeMillis = SystemClock.uptimeMillis()
        val topActivity = getTopActivity()
        // The reader page is never finished. Instead, ad views inside its content root are
        // detached and the method returns early.
        if(TextUtils.equals(textViewerActivityName,topActivity?.javaClass?.name)){
            // The report is throttled by the shared 3000 ms timestamp, but view removal below
            // still runs on every call.
            if (currentTimeMillis - lastFinishCheckTime >= 3000) {
                lastFinishCheckTime = currentTimeMillis

                val now = System.currentTimeMillis()
                val json = HashMap<String, Any?>()
                json["appInfo"] = AppUtil.getAppInfo(ShennongCore.getInstance().getContext())
                json["adPage"] = SnNetworHelper.getCurrentPage()
                json["subtype"] = checkAndFinishAdSubtype
                json["timestamp"] = now
                json["content"] =
                    "seesionId=${ShennongCore.getInstance().getSessionId()} | anrInfo=${SnServerConfig.anrHappenInfo}"
                json["status"] = 0
                json["cpuTime"] = cpuTime
                json["duration"] = duration
                json["wallTime"] = wallTime
                json["msgType"] = msgType
                json["isOneMsg"] = isOneMsg

                json["isReaderPage"] = 1

                val msgTimeout = AppInfoUtils.getBlockMessageTimeout()
                json["msgTimeout"] = msgTimeout

                ShennongCore.getInstance().report(anrTraceType, json)
            }

            logMessage("finishAdActivitys  --> TextViewerActivity")
            readyToCheck = false
            try {
                val decorView = topActivity?.window?.decorView
                val root = decorView?.findViewById<ViewGroup>(android.R.id.content)
                traverseAndRemoveAdViews(root)
            } catch (e: Throwable) {
                MatrixLog.e(logTag, "finishAdActivitys  --->  ${e.message}")
            }
            return true
        }

        if (!isOneMsg && activityList.isNullOrEmpty()) {
            return false
        }

        // The report is delayed by 1000 ms and keeps the page name captured before the delay, so
        // adPage reads "before -> after" and shows whether finishing changed the page.
        if (currentTimeMillis - lastFinishCheckTime >= 3000) {
            lastFinishCheckTime = currentTimeMillis

            val beforePages = SnNetworHelper.getCurrentPage()
            handler?.postDelayed( {
                val now = System.currentTimeMillis()
                val json = HashMap<String, Any?>()
                json["appInfo"] = AppUtil.getAppInfo(ShennongCore.getInstance().getContext())
                json["adPage"] = "$beforePages -> " + SnNetworHelper.getCurrentPage()
                json["subtype"] = checkAndFinishAdSubtype
                json["content"] =
                    "seesionId=${ShennongCore.getInstance().getSessionId()} | anrInfo=${SnServerConfig.anrHappenInfo}"
                json["timestamp"] = now

                json["status"] = 0

                json["cpuTime"] = cpuTime
                json["duration"] = duration
                json["wallTime"] = wallTime
                json["msgType"] = msgType
                json["isOneMsg"] = isOneMsg

                json["isReaderPage"] = 0

                val msgTimeout = AppInfoUtils.getBlockMessageTimeout()
                json["msgTimeout"] = msgTimeout

                ShennongCore.getInstance().report(anrTraceType, json)
            }, 1000)
        }


        try {
            // Walks from the top and finishes consecutive ad activities. It stops at the first
            // non-ad or reader activity and returns true, and returns false on a collected
            // reference. For a stack of Main, AdActivity and VungleActivity, both ad activities
            // are finished and the walk stops at Main.
            for (i in activityList.size - 1 downTo 0) {
                val lightActivity = activityList[i]
                val activity = lightActivity.get() ?: return false

                val name = activity.javaClass.name
                if (!isAdActivity(name) || TextUtils.equals(textViewerActivityName,activity.javaClass.name)) {
                    return true
                }
                logMessage("finishAdActivitys  --> ${activity.javaClass.name}")

                //因为会有activity在子线程关闭，导致崩溃
                MatrixHandlerThread.getDefaultMainHandler().post {
                    activity.finish()
                }
            }
        } catch (e: Throwable) {
            MatrixLog.e(logTag, "finishAdActivitys  --->  ${e.message}")
        }

        return true
    }

    private fun getTopActivity(): Activity? {
        // Returns the last entry, or null when the list is empty or that entry has been collected;
        // it does not fall back to a lower entry.
        if (activityList.isEmpty()) {
            return null
        }

        val lightActivity = activityList[activityList.size - 1]

        if (lightActivity.get() == null) {
            return null
        }

        return lightActivity.get()
    }


    fun isAdActivity(activityName: String): Boolean {
        // Exact, case-sensitive match on the fully qualified class name; subclasses of a
        // registered ad class are not matched.
        if (adActivityNames.containsKey(activityName)) {
            return true
        }
        return false
    }

    fun isAdView(viewName: String): Boolean {
        if (adViewNames.containsKey(viewName)) {
            return true
        }
        return false
    }

    fun isTopActivityAd(): Boolean {
        if (activityList.isEmpty()) {
            return false
        }

        // The loop returns on its first pass, so only the last entry is checked. A collected top
        // entry yields false even if an ad activity sits below it.
        for (i in activityList.size - 1 downTo 0) {
            val lightActivity = activityList[i]
            val activity = lightActivity.get() ?: return false

            val name = activity.javaClass.name

            if (isAdActivity(name)) {
                return true
            }
            return false
        }

        return false
    }

    fun logMessage(msg: String) {
        // All of this object's log output goes through MatrixLog under a single tag.
        MatrixLog.i(logTag, msg)
    }
}
