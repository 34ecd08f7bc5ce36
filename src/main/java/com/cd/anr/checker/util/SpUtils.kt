/*
 * Keeps ANR reports in a private preferences file as one JSON array string, then hands each to
 * MyUtils.reportData when reportDatas runs. saveReportData appends an entry stamped with the
 * current wall-clock time.
 */
package com.cd.anr.checker.util

import android.content.Context
import com.tormelin.shennong.ShennongCore
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps reports that are made right before the process is restarted, and sends them on the next
 * start.
 */
object SpUtils {
    private const val SP_NAME = "sp_file_anr_report"
    private const val KEY_DATAS = "report_datas"

    /**
     * Null while the core has no context; both methods then do nothing.
     */
    private fun sp() = ShennongCore.getInstance().getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun saveReportData(subType: String, content: String, costTime: Long) {
        val sp = sp() ?: return
        // A stored value that is not a valid JSON array is discarded and replaced by a new one.
        val array = try {
            JSONArray(sp.getString(KEY_DATAS, "[]"))
        } catch (e: Exception) {
            JSONArray()
        }
        array.put(JSONObject().put("subType", subType).put("content", content)
            .put("costTime", costTime).put("time", System.currentTimeMillis()))
        // commit() because the process may be killed right after.
        sp.edit().putString(KEY_DATAS, array.toString()).commit()
    }

    fun reportDatas() {
        val sp = sp() ?: return
        val text = sp.getString(KEY_DATAS, null) ?: return
        // Removed before parsing, so entries that fail to parse or report are lost rather than
        // sent again.
        sp.edit().remove(KEY_DATAS).apply()
        try {
            val array = JSONArray(text)
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                MyUtils.reportData(
                    item.optString("subType"), item.optString("content"), "last start timeout", 0,
                    item.optLong("time"), 0L, item.optLong("costTime"), item.optLong("time")
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
