/*
 * Keeps a Room database of main-thread message history, ANR records and slow-method records, and
 * uploads them. start() creates a dedicated handler thread and posts initDB, which builds the
 * database once and starts a first upload pass. Most reads and writes are posted to dbHandler, so
 * they run in order on that one thread. saveHistoryMessage buffers rows in cacheHistoryMessages
 * and flushHistoryMessages inserts them in batches. saveAnrInfo2Db marks the messages in a window
 * around an ANR so that trimming keeps them. uploadAnrInfo sends leftover ANR files and stored ANR
 * rows with their messages, deletes whatever was accepted, then trims through checkLocalDatas.
 */
package com.tencent.matrix.trace

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import androidx.room.Room
import com.tormelin.shennong.SnNetworHelper
import com.tormelin.shennong.ShennongCore
import com.tormelin.shennong.config.SnServerConfig
import com.tormelin.shennong.constant.SnConstants
import com.tormelin.shennong.utils.AppInfoUtils
import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.trace.database.AnrInfoData
import com.tencent.matrix.trace.database.EvilMethodData
import com.tencent.matrix.trace.database.HistoryMessageData
import com.tencent.matrix.trace.database.MatrixDataBase
import com.tencent.matrix.trace.listeners.IAnrParameterCallback
import com.tencent.matrix.trace.util.AnrUtil
import com.tencent.matrix.trace.util.MessageUtil
import com.tencent.matrix.trace.util.SdkLog
import com.tencent.matrix.util.FileUtil
import com.tencent.matrix.util.GsonHelper
import com.tencent.matrix.util.MatrixHandlerThread
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.StackUtil
import kotlin.jvm.internal.Ref

/**
 * A singleton, so every field below is process-wide and shared between caller threads and the
 * dbHandler thread.
 */
object DatabaseHelper {
    const val TAG = "Matrix.DatabaseUtil"

    /**
     * Buffer size at which saveHistoryMessage flushes at once instead of batching later; for
     * example, adding the 150th buffered row triggers an insert.
     */
    const val BATCH_INSERT_MSG_SIZE = 150

    /**
     * Set in processDatabase whether or not the first upload pass is allowed to run; read by
     * saveHistoryMessage on dbHandler.
     */
    @Volatile
    internal var isReadyOpMessage = false  //数据库初始化完成后才允许清理消息
    /**
     * True from the start of saveAnrInfo2Db until a task posted 3000 ms later clears it. While it
     * is true, new history rows are marked, small buffers flush early and the periodic trim is
     * skipped.
     */
    @Volatile
    internal var isSavingAnr = false

    /**
     * Set in start() from AnrUtil and stamped on each history row and ANR row; uploadAnrInfo uses
     * the pid read from an ANR file to find messages from that earlier process.
     */
    var myPid = 0

    /**
     * Wall-clock time of the most recent saveAnrInfo2Db call; this file only writes it.
     */
    var anrHappenTime = 0L

    /**
     * Nothing is stored here: each read returns the current wall-clock time, not the ANR time.
     */
    val anrTriggerTime: Long
        get() {
            return System.currentTimeMillis()
        }

    /**
     * Null until initDB runs on dbHandler; most entry points skip their work while it is null, so
     * calls made earlier are dropped, not queued.
     */
    internal var db:MatrixDataBase? = null

    /**
     * Ensures only one ANR upload pass is queued at a time; it is set before posting and cleared
     * at the end of the posted block.
     */
    @Volatile
    private var uploadingAnrData = false
    /**
     * Same guard for slow-method uploads; it is cleared on the early return or at the end of the
     * posted task.
     */
    @Volatile
    private var uploadingSlowData = false

    /**
     * Handler for the thread created in start(); before start() it is null and every
     * dbHandler?.post is skipped.
     */
    private var dbHandler: Handler? = null

    /**
     * Makes a second start() call return at once.
     */
    private var isStarted = false

    /**
     * Lets the first uploadEvilMethodData call upload even when fewer rows than the batch count
     * are stored; it is cleared after that attempt.
     */
    private var isFirstLaunch = true

    /**
     * Time of the last history trim; saveHistoryMessage trims at most once per 180000 ms after it.
     * initDB and updateLastDeleteHistoryTime set it to now, which postpones the next trim.
     */
    @Volatile
    internal var lastDeleteHistoryTime = 0L

    /**
     * History rows not yet inserted. Every access locks the list itself, because
     * saveHistoryMessage adds rows on dbHandler while flushHistoryMessages(false) can run on
     * another caller's thread.
     */
    internal var cacheHistoryMessages = ArrayList<HistoryMessageData>()

    /**
     * Limits checkLocalDatas to one run per process.
     */
    @Volatile
    private var hasCheckLocalDatas = false

    /**
     * Trims stored data after an upload pass. It drops the oldest ANR rows and their files beyond
     * the configured maximum, then deletes history older than 90 s, keeping marked rows while any
     * ANR data remains. The flag is set before any work, so a missing database or a thrown error
     * still uses up the single run.
     */
    internal fun checkLocalDatas(){
        if(hasCheckLocalDatas){
            return
        }
        hasCheckLocalDatas = true
        try {
            val database = db?:return

            val anrTotalCount = database.anrInfoDao().getTotalCount()
            MatrixLog.i(TAG, "checkLocalDatas ----- anrTotalCount : ${anrTotalCount}")
            if(anrTotalCount > ShennongCore.getInstance().getAnrMaxCount()){
                // Asks for the surplus count; for example, 12 rows with a maximum of 10 requests
                // 2. Which rows come back depends on the DAO query.
                val anrList = database.anrInfoDao().getDataByLimit(anrTotalCount - ShennongCore.getInstance().getAnrMaxCount())

                if(anrList.isNotEmpty()){
                    try {
                        // The last listed row sets both delete bounds: deleteByIds gets its id
                        // plus one and deleteMessagesByTime gets its recordTime.
                        val item = anrList.last()
                        // The files named by the listed rows are deleted before the rows
                        // themselves.
                        anrList.forEach {
                            FileUtil.deleteFileIfExists(it.anrFilepath)
                        }
                        val resultAnr = database.anrInfoDao().deleteByIds(item.id + 1)
                        val resultHis =  database.historyMessageDao().deleteMessagesByTime(item.recordTime)
                        MatrixLog.i(TAG, "checkLocalDatas ----- resultAnr : $resultAnr, resultHis : $resultHis")
                    }catch (e:Throwable){
                        MatrixLog.e(TAG, "checkLocalDatas::delete  ---> error: ${e.message}")
                    }

                }
                // Reported whenever the count was over the maximum, even if the list was empty or
                // the deletes threw.
                SnNetworHelper.reportException("anrinfo_ex", "", "anr data count is $anrTotalCount", "", false, 0)
            }

            val totalCount = database.historyMessageDao().getTotalCount()
            if(totalCount >0){
                try {
                    val hasAnrFiles = AnrUtil.hasAnrFiles()
                    if(anrTotalCount != 0 || hasAnrFiles){
                        // 90000 ms means messages older than 90 s go. While ANR rows or ANR
                        // files exist, marked messages survive, so a pending ANR keeps its
                        // context.
                        MatrixLog.i(TAG, "checkLocalDatas::deleteMessagesUnMarked  ---> totalCount: $totalCount, deleteResult : ${database.historyMessageDao().deleteMessagesUnMarked(System.currentTimeMillis() - 90000)}")
                    }else{
                        // No ANR row or file is left, so the time-only delete is used instead of
                        // the unmarked-only one.
                        MatrixLog.i(TAG, "checkLocalDatas::deleteMessagesByTime  ---> totalCount: $totalCount, deleteResult : ${database.historyMessageDao().deleteMessagesByTime(System.currentTimeMillis() - 90000)}")
                    }

                }catch (e:Throwable){
                    MatrixLog.e(TAG, "checkLocalDatas::deleteMessages  ---> error: ${e.message}")
                }
            }

        }catch (e:Throwable){
            MatrixLog.e(TAG, "checkLocalDatas  ---> error: ${e.message}")
        }
    }

    /**
     * Runs on dbHandler, posted by start(). Resetting lastDeleteHistoryTime first makes the first
     * periodic trim wait 180 s after startup; the database is built only once.
     */
    private fun initDB(context: Context){
        lastDeleteHistoryTime = System.currentTimeMillis()
        MatrixLog.i(TAG, "initDB ----- ")
        if(db == null){
            db = Room.databaseBuilder(context, MatrixDataBase::class.java, "cd_matrix_db")
                .build()
            // Starts the startup upload pass right after the database is built.
            processDatabase()
        }

    }

    /**
     * Calls uploadAnrInfo with isFirst = true, which skips flushing the still-empty cache. That
     * pass is only posted, so isReadyOpMessage becomes true before the pass runs.
     */
    private fun processDatabase(){
        MatrixLog.i(TAG, "processDatabase ----- ")
        db?.let {
            uploadAnrInfo(true)
            isReadyOpMessage = true
        }
    }

    /**
     * Posts a size check of the slow-method table. If the table holds more rows than the
     * configured maximum, deleteAll runs and an exception report is sent.
     */
    fun checkEvilMethodData(){
        MatrixLog.i(TAG, "checkEvilMethodData ----- ")
        if(!SnServerConfig.isEvilMethodOpen()) return
        db?.let { database ->
            dbHandler?.post{
                val slowTotalCount = database.evilMethodDao().getTotalCount()
                MatrixLog.i(TAG,"checkEvilMethodData ----- slowTotalCount : ${slowTotalCount}")
                if(slowTotalCount > ShennongCore.getInstance().getEvilMethodMaxCount()){
                    database.evilMethodDao().deleteAll()
                    SnNetworHelper.reportException("evilmethod_ex", "", "evilmethod data count is $slowTotalCount", "", false, 0)
                }
            }

        }
    }

    /**
     * Inserts all buffered history rows in one call. waitFinish = true posts the insert to
     * dbHandler behind the tasks already queued and returns at once; false runs it on the calling
     * thread.
     */
    fun flushHistoryMessages(waitFinish: Boolean){
        db?.let { database ->
            val block = { synchronized(cacheHistoryMessages) {
                if(cacheHistoryMessages.isNotEmpty()){
                    try {
                        database.historyMessageDao().insertList(cacheHistoryMessages)
                        // Cleared only after a successful insert, so a failed insert leaves the
                        // rows for the next flush; holding the lock stops saveHistoryMessage from
                        // adding between insert and clear.
                        cacheHistoryMessages.clear()
                    }catch (e:Throwable){
                        MatrixLog.e(TAG, "flushHistoryMessages  ---> error: ${e.message}")
                    }
                }
            } }
            if(waitFinish){
                dbHandler?.post {
                    block()
                }
            }else{
                block()
            }
        }
    }

    /**
     * Records an ANR. It flushes the buffer, marks messages from 40 s before to 20 s after now,
     * and inserts an AnrInfoData row. A second update later appends the callback's extra
     * parameters to that row's system info. waitFinish = true runs the work on the calling thread
     * so the row exists on return; false posts it to dbHandler.
     */
    fun saveAnrInfo2Db( scene:String?, duration: Long, initTime: Long, isForeground: Boolean, systemInfo: String?,
                        blockMessages: String?, stack: String?, anrFile:String?, callback: IAnrParameterCallback, waitFinish: Boolean){
        if(!SnServerConfig.isAnrOpen()) return
        // Set before the work starts, so messages saved in the meantime are marked by
        // saveHistoryMessage.
        isSavingAnr = true
        val happenTime = System.currentTimeMillis()
        anrHappenTime = happenTime
        // A mutable box, so the update posted later can read the id that insert returns inside the
        // block.
        val anrId = Ref.LongRef()
        db?.let { database ->
            val block = {
                try {
                    //先保存一次消息
                    flushHistoryMessages(false)
                    //将anr前后消息标记
                    val updateResult =  database.historyMessageDao().updateMessages(1, happenTime - 40000, happenTime + 20000)
                    val versionName = ShennongCore.getInstance().getVersionName()

                    val anrData = AnrInfoData(0,scene, myPid, duration, initTime, isForeground, stack, happenTime, systemInfo, versionName, blockMessages, anrFile)

                    anrId.element = database.anrInfoDao().insert(anrData)
                    if(ShennongCore.getInstance().isSdkLogEnabled()){
                        //存储留着上传检查
                        SdkLog.logDataWithTag(anrData, "AnrInfo")
                    }
                    // Example window: an ANR at 100000 ms marks messages timed from 60000 to
                    // 120000, the same range uploadAnrInfo later fetches and deletes for this row.
                    MatrixLog.i(TAG, "saveAnrInfo2Db  updateMessages -> $updateResult, anrId : ${anrId.element}")
                    if(callback!= null){
                        // The extra parameters are gathered on MatrixHandlerThread's default
                        // handler, not on dbHandler, and the update uses the id captured above.
                        MatrixHandlerThread.getDefaultHandler().post {
                            val sysInfo = systemInfo + "\n" + callback.getMoreAnrParameters()
                            val updateAnrResult =  database.anrInfoDao().updateAnr(sysInfo, anrId.element)
                            MatrixLog.i(TAG, "saveAnrInfo2Db  updateAnr -> $updateAnrResult, anrId : ${anrId.element}, systemInfo : $sysInfo")
                        }
                    }
                }catch (e:Throwable){
                    MatrixLog.e(TAG, "saveAnrInfo2Db  ---> error: ${e.message}")
                }
            }
            if(waitFinish){
                block()
            }else{
                dbHandler?.post {
                    block()
                }
            }
        }
        // Posted even when the database is null. Because dbHandler runs one task at a time, when
        // the save block was posted this reset runs only after that block finishes.
        dbHandler?.postDelayed(Runnable {
            //anr保存结束，停止标记新消息
            isSavingAnr = false
        },3000)

    }

    /**
     * Stamps the record with the call time, then inserts it and tries an upload, both on
     * dbHandler.
     */
    fun saveEvilMethod2Db(duration: Long, stack: String){
        if(!SnServerConfig.isEvilMethodOpen()) return
        val recordTime = System.currentTimeMillis()
        db?.let { database ->
            dbHandler?.post {
                try {
                    val slowData  = EvilMethodData(0, duration, stack, recordTime)
                    MatrixLog.i(TAG, "saveEvilMethod2Db -> ${database.evilMethodDao().insert(slowData)}")
                    if(ShennongCore.getInstance().isSdkLogEnabled()){
                        //存储留着上传检查
                        SdkLog.logDataWithHourTag(slowData, "EvilMethod")
                    }
                    // Already running on dbHandler; the upload itself is queued as another
                    // dbHandler task.
                    uploadEvilMethodData(database)
                }catch (e:Throwable){
                    MatrixLog.e(TAG, "saveEvilMethod2Db  ---> error: ${e.message}")
                }
            }
        }
    }


    /**
     * Builds one main-thread message row on dbHandler and buffers it. When a flush condition is
     * met it inserts the buffer and, at most once every 180 s, deletes old history.
     */
    fun saveHistoryMessage(content: String?, msgType: Int, wallTime: Long, cpuTime: Long, duration: Long,
                           beginNs: Long, stack: List<StackTraceData?>){
        if(!SnServerConfig.isAnrOpen()) return
        val happenTime = System.currentTimeMillis()
        db?.let { database ->
            val block = block@{
                try {
                    var time = wallTime
                    var stackJson = if(stack.isNotEmpty()) GsonHelper.toJson(stack) else ""

                    // For msgType 1, the wall time is replaced by the configured block-message
                    // timeout. An empty stack is replaced by a fresh main-thread stack tagged
                    // "_empty", so the row still carries a stack.
                    if(msgType == 1){
                        time = AppInfoUtils.getBlockMessageTimeout()
                        if(stack.isEmpty()){
                            stackJson = GsonHelper.toJson(StackTraceData(StackUtil.getMainThreadJavaStackTrace() + "_empty", System.currentTimeMillis()))
                        }
                    }

                    val historyData  = HistoryMessageData(0, content, msgType, time,
                        cpuTime, duration, beginNs,stackJson, happenTime, myPid, 0)

                    // For example, a 350 ms message is marked and stays buffered, while a 600 ms
                    // one is marked and also flushed at once.
                    if(duration > 300 || isSavingAnr){
                        //如果耗时过大或者anr正在保存，将其打上标记
                        historyData.mark = 1
                    }

                    //将消息存储
                    val cacheSize = synchronized(cacheHistoryMessages) {
                        cacheHistoryMessages.add(historyData)
                        cacheHistoryMessages.size
                    }
                    //如果消息存储缓存达到150条，直接存储下，以免丢失, 否则批量存储
                    //主线程卡顿超过500毫秒，立即存储卡顿消息
                    if(cacheSize >= BATCH_INSERT_MSG_SIZE || duration >= 500 || (isSavingAnr && cacheSize >= 5)){
                        // A flush happens at 150 buffered rows, at a message of 500 ms or more, or
                        // at 5 buffered rows while an ANR is being saved. A trim follows only
                        // after init, outside an ANR save and more than 180000 ms after the last
                        // trim.
                        flushHistoryMessages(false)
                        //不在清理时间内，直接退出
                        if(!isReadyOpMessage || isSavingAnr || happenTime - lastDeleteHistoryTime <= 180000) return@block

                        //3分钟清理一次消息
                        lastDeleteHistoryTime = happenTime

                       // Example: at happenTime 1000000 with the last trim at 800000, 200000 is
                       // over 180000, so the cutoff is 820000. While ANR rows or files exist, only
                       // unmarked rows are deleted.
                       try {
                           val anrTotalCount = database.anrInfoDao().getTotalCount()
                           val hasFlag = AnrUtil.hasAnrFiles()
                           val result =  if(anrTotalCount > 0 || hasFlag){
                               //数据库或者硬盘中存在anr数据，只清理3分钟前未标记的消息
                               database.historyMessageDao().deleteMessagesUnMarked(happenTime - 180000)
                           }else{
                               //3分钟前的消息
                               database.historyMessageDao().deleteMessagesByTime(happenTime - 180000)
                           }
                           if(ShennongCore.getInstance().isVerboseLog()){
                               MatrixLog.i(TAG, "saveHistoryMessage::deleteMessagesUnMarked  ---> anrTotalCount : $anrTotalCount, deleteResult : $result")
                           }
                       }catch (e:Throwable){
                           MatrixLog.i(TAG, "saveHistoryMessage::deleteMessages  ---> error : ${e.message}")
                       }
                    }
                }catch (e:Throwable){
                    MatrixLog.e(TAG, "saveHistoryMessage  ---> error: ${e.message}")
                }
            }
            // happenTime was captured on the caller's thread, so the row keeps the report time
            // even if the queue is slow.
            dbHandler?.post {
                block()
            }
        }

    }


    /**
     * Must run before the other methods can do work. It creates the database thread, records the
     * pid and posts initDB; later calls return at once.
     */
    fun start(){
        if(isStarted) return
        isStarted = true
        val handlerThread = MatrixHandlerThread.getNewHandlerThread("dbHandler", Thread.NORM_PRIORITY)
        dbHandler = Handler(handlerThread.looper)
        ShennongCore.getInstance().setVersion("1.0.321")
        myPid = AnrUtil.getMyPid()
        dbHandler?.post{
            initDB(ShennongCore.getInstance().getApplication())
        }
    }

    /**
     * Moves the next periodic history trim to 180 s from now.
     */
    fun updateLastDeleteHistoryTime(){
        lastDeleteHistoryTime = System.currentTimeMillis()
    }

    /**
     * Two-phase ANR upload on dbHandler. First, each cache file ending in _SigQuit is read as
     * '@'-separated fields: time, pid, init time, system info, then an optional scene and file
     * name. Such a file is uploaded with retries once it is over 10 s old and deleted on success.
     * Then the rows from getData(10) are re-marked; those over 20 s old are uploaded with their
     * message window, and accepted rows, their files and their marked messages are deleted.
     */
    fun uploadAnrInfo(isFirst: Boolean) {
        val supportAnrUpload = SnServerConfig.getInt("supportUpload")
        MatrixLog.i(TAG, "uploadAnrInfo -> supportAnrUpload: ${supportAnrUpload}, " +
                "firstLaunch : ${isFirst}, uploadingAnrData : $uploadingAnrData, isSupportUpload : ${ShennongCore.getInstance().isSupportUpload()}")
        // The gates are: the core allows upload, the server flag is not 0, no pass is already
        // running, and the database is built.
        if (!ShennongCore.getInstance().isSupportUpload()) return
        if(supportAnrUpload == 0) return
        if (uploadingAnrData) return
        if (db == null) return

        uploadingAnrData = true

        db?.let { database ->
            dbHandler?.post {
                val block = {
                    try {
                        //启动时不刷新
                        if(!isFirst){
                            // At startup the buffer is empty, so the flush is skipped; later
                            // passes flush first so the messages being uploaded are in the table.
                            flushHistoryMessages(false)
                        }

                        val now = System.currentTimeMillis()

                        //先判断上报上一个anr日志
                        val anrFileList = AnrUtil.getAnrCacheFiles()
                        if(anrFileList != null && anrFileList.isNotEmpty()){
                            MatrixLog.i(TAG, "uploadAnrInfo -> anrFiles.size : ${anrFileList?.size}")
                            try {
                                anrFileList.forEach { file ->
                                    if(file.absolutePath.endsWith("_SigQuit")){
                                        var anrInfo = FileUtil.readFileContent(file.absolutePath)
                                        if(TextUtils.isEmpty(anrInfo)){
                                            // Empty content falls back to the file name without
                                            // its extension, which is then split the same way.
                                            anrInfo = AnrUtil.getFileNameNoExtension(file.absolutePath)
                                        }

                                        MatrixLog.i(TAG, "uploadAnrInfo -> lastAnr file.absolutePath : ${file.absolutePath}, anrInfo : $anrInfo")

                                        if(!TextUtils.isEmpty(anrInfo)){
                                            val anrInfos = anrInfo.split("@")
                                            // A file with fewer than 4 fields is left in place and
                                            // read again on each pass.
                                            if(anrInfos.size >= 4){
                                                val lastAnrTime = AnrUtil.parseString2Long(anrInfos[0])
                                                val anrPid = AnrUtil.parseString2Int(anrInfos[1])
                                                val initTime = AnrUtil.parseString2Long(anrInfos[2])
                                                val systemInfo = anrInfos[3]
                                                val scene = if(anrInfos.size > 4) anrInfos[4] else "from sigquit"

                                                var anrFilePath = file.absolutePath
                                                // A sixth field names a file in the ANR directory;
                                                // it replaces this file's path only if that file
                                                // exists.
                                                if(anrInfos.size > 5){
                                                    val unexpectFilePath = FileUtil.getAnrPath(ShennongCore.getInstance().getApplication()) + anrInfos[5]
                                                    if(FileUtil.isFileExists(unexpectFilePath)){
                                                        anrFilePath = unexpectFilePath
                                                    }
                                                }
                                                MatrixLog.i(TAG, "uploadAnrInfo -> lastAnr lastAnrTime : ${lastAnrTime}, anrPid : $anrPid, initTime : $initTime, anrFilePath : $anrFilePath, activitys : $systemInfo")

                                                // Example: a file stamped 50000 ms and read at 55000
                                                // ms gives 5000, which is not over 10000, so it
                                                // waits for a later pass.
                                                val anrDiffTime = now - lastAnrTime
                                                MatrixLog.d(TAG, "uploadAnrInfo -> lastAnr  diffTime: ${anrDiffTime}")
                                                //只上传10秒前的anr日志
                                                if(anrDiffTime > 10000){
                                                    val uploadUrl = SnConstants.uploadUrl
                                                    // Messages are looked up by the pid of the process
                                                    // that hung; if none are found, the window from 120
                                                    // s before to 20 s after the ANR is used instead.
                                                    var historyList = database.historyMessageDao().getMessagesByPid(anrPid)
                                                    if(historyList.isEmpty()){
                                                        historyList = database.historyMessageDao().getMessages(lastAnrTime - 120000, lastAnrTime + 20000)
                                                    }

                                                    if(ShennongCore.getInstance().isVerboseLog()){
                                                        MatrixLog.i(TAG, "uploadAnrInfo -> lastAnr file.absolutePath : ${file.absolutePath}, historyList : ${historyList}")
                                                    }
                                                    val versionName = ShennongCore.getInstance().getVersionName()
                                                    // Duration is the ANR time minus the init time, for
                                                    // example 150000 - 30000 = 120000; foreground is
                                                    // false and the stack is "none".
                                                    val anrInfo = AnrInfoData(0,scene, anrPid,  lastAnrTime - initTime, initTime, false, "none", lastAnrTime, systemInfo, versionName, "", anrFilePath)
                                                    val anrJson = MessageUtil.getAnrInfoJson(anrInfo, historyList)

                                                    val encryptStr = ShennongCore.getInstance().encryptJson(anrJson)
                                                    val result = SnNetworHelper.postDataWithRetry(uploadUrl, encryptStr, "anr", true, 3, true)
                                                    if (result != null && result.isOk) {
                                                        MatrixLog.i(TAG, "uploadAnrInfo -->  lastAnr success -----  ${result.result}")
                                                        // Only the _SigQuit file is deleted here; its
                                                        // history rows stay until checkLocalDatas or the
                                                        // periodic trim removes them.
                                                        FileUtil.deleteFileIfExists(file.absolutePath)
                                                    } else {
                                                        MatrixLog.i(TAG, "uploadAnrInfo -->  lastAnr fail -----")
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }catch (e: Throwable){
                                MatrixLog.e(TAG, "uploadAnrInfo --> lastAnr error :  ${e}")
                            }
                        }


                        //判断上报当前的anr日志
                        val anrDataList = database.anrInfoDao().getData(10)
                        // Paths and times of accepted rows, collected so that the file and message
                        // deletes run after the loop.
                        val anrDeleteList = ArrayList<String>()
                        val anrDeleteResult = ArrayList<Long>()
                        for (item in anrDataList) {
                            val anrTime = item.recordTime
                            // Re-marks each row's window on every pass, which covers messages
                            // flushed after saveAnrInfo2Db first marked it.
                            val result =  database.historyMessageDao().updateMessages(1, anrTime - 40000, anrTime + 20000)
                            // Example: a row recorded at 100000 and read at 115000 gives 15000,
                            // below 20000, so it is only marked on this pass.
                            val diffTime = now - item.recordTime
                            MatrixLog.d(TAG, "uploadAnrInfo::updateMessages -> recordTime : ${anrTime}, diffTime: ${diffTime}, result : $result")

                            //只上传20秒前的anr日志
                            if(diffTime > 20000){
                                val uploadUrl = SnConstants.uploadUrl
                                //上传anr堆栈数据
                                val messages = database.historyMessageDao().getMessages(anrTime - 40000, anrTime + 20000)
                                val anrJson = MessageUtil.getAnrInfoJson(item, messages)

                                val encryptStr = ShennongCore.getInstance().encryptJson(anrJson)

                                // A single attempt; a failed row stays in the table and is tried
                                // again on a later pass.
                                val result = SnNetworHelper.postData(uploadUrl, encryptStr, "anr")
                                if(result != null && result.isOk){
                                    MatrixLog.i(TAG, "uploadAnrInfo  success ----- recordTime : $anrTime, id : ${item.id}")
                                    //上传成功后删除
                                    database.anrInfoDao().deleteById(item.id)
                                    anrDeleteResult.add(anrTime)
                                    item.anrFilepath?.let {
                                        anrDeleteList.add(it)
                                    }
                                }else{
                                    MatrixLog.i(TAG, "uploadAnrInfo  fail -----")
                                }
                                if(ShennongCore.getInstance().isSdkLogEnabled()){
                                    SdkLog.logMessagesWithId(messages, item.id)
                                }
                            }

                        }

                        // ANR files are kept while SDK logging is enabled.
                        if(!ShennongCore.getInstance().isSdkLogEnabled() && anrDeleteList.isNotEmpty()){
                            anrDeleteList.forEach { anrPath ->
                                MatrixLog.i(TAG, "uploadAnrInfo  delete file : $anrPath")
                                FileUtil.deleteFileIfExists(anrPath)
                            }
                        }

                        // Deletes the marked messages in each accepted ANR's window, the same
                        // range of 40 s before to 20 s after that was used for marking.
                        if(anrDeleteResult.isNotEmpty()){
                            anrDeleteResult.forEach {
                               database.historyMessageDao().deleteMessagesMarked(it - 40000,it + 20000)
                            }
                        }

                    }catch (e: Throwable){
                        MatrixLog.e(TAG, "uploadAnrInfo  ---> error: ${e.message}")
                    }
                    checkLocalDatas()
                    uploadingAnrData = false
                }
                // Runs at once on dbHandler. checkLocalDatas and the flag reset sit outside the
                // try, so they run even after an exception.
                block()

            }
        }
    }

    /**
     * Uploads slow-method records in batches of the configured upload count. The count check runs
     * on the caller's thread, while the query, upload and delete are posted to dbHandler. After
     * the first call in a process, an upload starts only once the table holds at least the batch
     * count.
     */
    fun uploadEvilMethodData(database: MatrixDataBase) {
        if(!SnServerConfig.isEvilMethodOpen()) return
        if (!ShennongCore.getInstance().isSupportUpload()) return
        if (uploadingSlowData) return

        uploadingSlowData = true

        val dataCount = database.evilMethodDao().getTotalCount()
        MatrixLog.i(TAG, "uploadEvilMethodData ----- dataCount : $dataCount, isFirstLaunch: $isFirstLaunch")
        // Example: with a batch count of 20 and 7 stored rows, later calls return here, while the
        // first call continues and uploads the 7.
        if((!isFirstLaunch) && (dataCount < ShennongCore.getInstance().getEvilMethodUploadCount())){
            uploadingSlowData = false
            return
        }
        isFirstLaunch = false
        dbHandler?.post{
            val slowList = database.evilMethodDao().getData(ShennongCore.getInstance().getEvilMethodUploadCount())
            if(slowList.isNotEmpty()){
                // The last row's id bounds the delete after a successful upload; deleteById
                // receives it plus one.
                val lastId = slowList.last().id

                MatrixLog.i(TAG, "uploadEvilMethodData ----- list.size : ${slowList.size}, lastId: $lastId")

                val json = MessageUtil.getEvilMethodJson(slowList)
                val jsonStr = ShennongCore.getInstance().encryptEvilJson(json)
                val result = SnNetworHelper.postData(SnConstants.uploadUrl, jsonStr, "slowfun")
                if(result != null && result.isOk){
                    val deleteResult = database.evilMethodDao().deleteById(lastId + 1)
                    MatrixLog.i(TAG, "uploadEvilMethodData  deleteResult ----- $deleteResult")
                }else{
                    MatrixLog.i(TAG, "uploadEvilMethodData  fail ")
                }
            }
            // Reset even when the list was empty or the upload failed, so the next save can try
            // again.
            uploadingSlowData = false
        }
    }

}
