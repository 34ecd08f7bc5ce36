/*
 * Collects process and device memory figures for reports, querying the system afresh on every
 * call. getAppInfo reads /proc/self/status and the /proc/self/fd listing, then adds storage and
 * CPU text from helpers. It then calls appendMemeryInfo for ActivityManager, Java heap and native
 * heap figures, forming '|'-separated key=value pairs inside braces. getMemeryInfo returns the
 * same system and heap figures as a map, plus selected /proc/meminfo lines.
 */
package com.tencent.matrix.trace.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Debug
import com.tencent.matrix.util.FileUtil
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.MEM_AVA_REGEX
import com.tencent.matrix.util.MEM_CMA_REGEX
import com.tencent.matrix.util.MEM_FREE_REGEX
import com.tencent.matrix.util.MEM_ION_REGEX
import com.tencent.matrix.util.MEM_TOTAL_REGEX
import com.tencent.matrix.util.RSS_REGEX
import com.tencent.matrix.util.THREADS_REGEX
import com.tencent.matrix.util.VSS_REGEX
import com.tencent.matrix.util.forEachLineQuietly
import com.tencent.matrix.util.matchValue
import java.io.File
import java.util.HashMap

object AppUtil {
    val TAG = "Matrix.AppUtil"
    /**
     * Captures the digit run after 'FDSize:' in a status line, which is the size of the process's
     * file-descriptor table.
     */
    val FDSIZE_REGEX = Regex("FDSize:\\s*(\\d+)\\s*")
    /**
     * Divisor that turns byte counts into kilobytes; integer division truncates, so 1536 bytes
     * shows as 1.
     */
    const val KB = 1024L
    var isDebug = false

    /**
     * application may be null, in which case the memory section is left out. On any Throwable the
     * message is logged and the text built so far is returned without the closing brace, so
     * callers can get a truncated record.
     */
    fun getAppInfo(application: Application?): String {
        val sb = StringBuilder()
        sb.append("{")
        try {
            File("/proc/self/status").forEachLineQuietly {
                // Each status line is tested against the keys in this order and feeds at most one
                // branch; lines matching none are skipped.
                if (it.contains("VmSize")) {
                    sb.append("VmSize=").append(VSS_REGEX.matchValue(it)).append("|")
                } else if (it.contains("VmRSS")) {
                    sb.append("VmRSS=").append(RSS_REGEX.matchValue(it)).append("|")
                } else if (it.contains("Threads")) {
                    sb.append("Threads=").append(THREADS_REGEX.matchValue(it)).append("|")
                } else if (it.contains("FDSize")) {
                    sb.append("FDSize=").append(FDSIZE_REGEX.matchValue(it)).append("|")
                }
            }
            // Number of open file descriptors of this process
            val fd = File("/proc/self/fd").listFiles()
            // listFiles gives null when the directory cannot be read, which is reported as 0.
            sb.append("fdCount=").append(fd?.size ?: 0).append("|")

            FileUtil.getInternalSdSize(sb)
            sb.append(Utils.getCpuRate())
            if (application != null) {
                appendMemeryInfo(application, sb)
            }
            sb.append("}")
        } catch (t: Throwable) {
            MatrixLog.e(TAG, "getAppInfo --> ${t.message}")
        }
        return sb.toString()
    }

    /**
     * Appends in place to the caller's builder, with all sizes in KB; the Application is needed to
     * reach the activity service.
     */
    fun appendMemeryInfo(application: Application, sb: StringBuilder) {
        val sysMemInfo = ActivityManager.MemoryInfo()
        (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(sysMemInfo)
        sb.append("sysAvailMem=").append(sysMemInfo.availMem / KB).append("|")
        sb.append("sysLowMemory=").append(sysMemInfo.lowMemory).append("|")
        sb.append("sysTotalMem=").append(sysMemInfo.totalMem / KB).append("|")
        sb.append("sysThreshold=").append(sysMemInfo.threshold / KB).append("|")


        val heapMaxSize = Runtime.getRuntime().maxMemory()
        val appMemUsed = Runtime.getRuntime().totalMemory()
        val appMemFree = Runtime.getRuntime().freeMemory()


        sb.append("appMemMax=").append(heapMaxSize / KB).append("|")
        sb.append("appMemTotal=").append(appMemUsed / KB).append("|")
        sb.append("appMemFree=").append(appMemFree / KB).append("|")
        // Share of the maximum heap in use. For example, total 64 MB, free 16 MB and max 256 MB
        // give 48/256 = 0.1875, printed as 0.188; String.format uses the default locale, so the
        // decimal separator can differ.
        sb.append("appMemRate=").append(String.format("%.3f", 1.0f * (appMemUsed - appMemFree) / heapMaxSize)).append("|")



        val nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize()
        val nativeHeapSize = Debug.getNativeHeapSize()
        val nativeHeapFreeSize = Debug.getNativeHeapFreeSize()
        sb.append("nativeHeapAllocatedSize=").append(nativeHeapAllocatedSize / KB).append("|")
        sb.append("nativeHeapFreeSize=").append(nativeHeapFreeSize / KB).append("|")
        sb.append("nativeHeapSize=").append(nativeHeapSize / KB).append("|")
    }

    /**
     * Unlike appendMemeryInfo, sizes stay in bytes and lowMemory stays a Boolean, so the map's
     * values mix Long and Boolean.
     */
    fun getMemeryInfo(application: Application) : Map<String, Any> {
        val map = HashMap<String, Any>()
        val sysMemInfo = ActivityManager.MemoryInfo()
        (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(sysMemInfo)
        map.put("AM::availMem", sysMemInfo.availMem)
        map.put("AM::lowMemory", sysMemInfo.lowMemory)
        map.put("AM::totalMem", sysMemInfo.totalMem)
        map.put("AM::threshold", sysMemInfo.threshold)


        val heapMaxSize = Runtime.getRuntime().maxMemory()
        val appMemUsed = Runtime.getRuntime().totalMemory()
        val appMemFree = Runtime.getRuntime().freeMemory()




        map.put("appMemMax", heapMaxSize)
        map.put("appMemTotal", appMemUsed)
        map.put("appMemFree", appMemFree)

        val nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize()
        val nativeHeapSize = Debug.getNativeHeapSize()
        val nativeHeapFreeSize = Debug.getNativeHeapFreeSize()
        map.put("nativeHeapAllocatedSize", nativeHeapAllocatedSize)
        map.put("nativeHeapFreeSize", nativeHeapFreeSize)
        map.put("nativeHeapSize", nativeHeapSize)


        // A key appears only if its line is found; if several lines match the same key, the last
        // one wins because put overwrites.
        File("/proc/meminfo").forEachLineQuietly {
            if (it.contains("MemTotal")) {
                map.put("MemTotal", MEM_TOTAL_REGEX.matchValue(it))
            } else if (it.contains("MemFree")) {
                map.put("MemFree", MEM_FREE_REGEX.matchValue(it))
            } else if (it.contains("MemAvailable")) {
                map.put("MemAvailable", MEM_AVA_REGEX.matchValue(it))
            } else if (it.contains("CmaTotal")) {
                map.put("CmaTotal", MEM_CMA_REGEX.matchValue(it))
            } else if (it.contains("ION_heap")) {
                map.put("ION_heap", MEM_ION_REGEX.matchValue(it))
            }
        }
        return map
    }

    /**
     * A null application gives false without querying the system, so callers cannot tell "not low"
     * from "unknown".
     */
    fun isLowMemory(application: Application?): Boolean {
        if (null == application) {
            return false
        }
        val sysMemInfo = ActivityManager.MemoryInfo()
        (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(sysMemInfo)
        return sysMemInfo.lowMemory
    }
}
