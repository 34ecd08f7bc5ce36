/*
 * Turns stored ANR and slow-method records into JSON arrays for reporting, and logs raw /proc
 * files for debugging. getAnrInfoJson flattens one AnrInfoData, its history messages and the ANR
 * trace file text into a single JSON object; getEvilMethodJson maps each EvilMethodData to one
 * object. getFdLimit and showFile only write lines to the log.
 */
package com.tencent.matrix.trace.util

import android.os.Process
import android.text.TextUtils
import com.tormelin.shennong.SnNetworHelper
import com.tormelin.shennong.ShennongCore
import com.tencent.matrix.trace.database.AnrInfoData
import com.tencent.matrix.trace.database.EvilMethodData
import com.tencent.matrix.trace.database.HistoryMessageData
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.forEachLineQuietly
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object MessageUtil {
    val TAG = "Matrix.MessageUtil"

    // Maximum length of the trace content put into the report
    private const val MB = 1024000

    /**
     * Always returns a one-element array: if a put or the file read throws, the object filled so
     * far is still added, so later fields may be missing. Null text fields become empty strings,
     * and an empty scene becomes 'default'.
     */
    fun getAnrInfoJson(
        info: AnrInfoData,
        historyList: List<HistoryMessageData>
    ): JSONArray? {
        val array = JSONArray()
        val json = JSONObject()
        try {
            if (TextUtils.isEmpty(info.scene)) {
                json.put("scene", "default")
            } else {
                json.put("scene", info.scene)
            }
            json.put("pId", info.pid)
            json.put("duration", info.duration)
            json.put("initTime", info.initTime)
            info.isForeground
            json.put("isForeground", info.isForeground)
            // The history count rides inside the stack text; for example, stack 'a.b()' with three
            // history messages gives 'a.b()|hisSize=3'.
            json.put("stack", info.stack+"|hisSize="+ historyList.size)
            json.put("recordTime", info.recordTime)
            json.put("systemInfo", if (info.systemInfo == null) "" else info.systemInfo)
            if (!TextUtils.isEmpty(info.sdkVer)) {
                json.put("sdkVer", info.sdkVer)
            } else {
                // Records without an SDK version get the version reported by the SDK at the time
                // this JSON is built.
                json.put("sdkVer", ShennongCore.instance().sdkVersion())
            }
            json.put("blockMessages", if (info.blockMessages == null) "" else info.blockMessages)

            var jsonArray2 = JSONArray()
            if (historyList.isNotEmpty()) {
                for (i in historyList) {
                    val jsonObject2 = JSONObject()
                    jsonObject2.put("content", if (i.content == null) "" else i.content)
                    jsonObject2.put("stack", if (i.stack == null) "" else i.stack)
                    jsonObject2.put("beginNs", i.beginNs)
                    jsonObject2.put("recordTime", i.recordTime)
                    jsonObject2.put("msgType", i.msgType)
                    jsonObject2.put("wallTime", i.wallTime)
                    jsonObject2.put("cpuTime", i.cpuTime)
                    jsonObject2.put("duration", i.duration)
                    jsonObject2.put("pId", i.pid)
                    jsonArray2.put(jsonObject2)
                }
            }
            json.put("historyMessages", jsonArray2)

            var trace = AnrUtil.readFileContent(info.anrFilepath)
            // An empty trace is reported over the network but does not stop the build; the empty
            // string is still sent as traceContent.
            if (trace.isEmpty()) {
                MatrixLog.e(TAG, "getAnrInfoJson -> ${info.anrFilepath} is empty")
                SnNetworHelper.instance.report("traceContent", "", "traceContent is empty, pid is ${info.pid}", "", false, 0L)
            }
            // The cut is made by UTF-16 characters, not bytes, so a trace of 1,500,000 characters
            // keeps its first 1,024,000.
            if (trace.length > MB) {
                trace = trace.substring(0, MB)
            }
            json.put("traceContent", trace )
        } catch (t: Throwable) {
            MatrixLog.e(TAG, "getAnrInfoJson -> error : ${t.message}")
        }
        array.put(json)
        return array
    }

    /**
     * Returns the array even if a put throws, keeping the entries added before the failure.
     */
    fun getEvilMethodJson(list: List<EvilMethodData>): JSONArray? {
        val array = JSONArray()
        try {
            for (i in list) {
                val jsonObject = JSONObject()
                jsonObject.put("stack", if (i.stack == null) "" else i.stack)
                jsonObject.put("cost", i.cost)
                jsonObject.put("recordTime", i.recordTime)
                array.put(jsonObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return array
    }

    fun getFdLimit() {
        val pid = Process.myPid()
        MatrixLog.i(TAG, "getFdLimit --> pid : $pid")
        // The per-process limits file holds one line per resource limit, including the open-files
        // limit; each line is logged as read.
        val file = File("/proc/$pid/limits")
        file.forEachLineQuietly {
            MatrixLog.i(TAG, "getFdLimit --> line : $it")
        }
    }

    fun showFile() {
        File("/proc/self/status").forEachLineQuietly {
            MatrixLog.i(TAG, "showFile --> line : $it")
        }
    }

}
