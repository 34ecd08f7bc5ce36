package com.cd.anr.checker.config

import com.tormelin.shennong.config.SnServerConfig

/**
 * The ANR checker's switches, read from the "anr" settings the server sends (SnServerConfig).
 * Times are in ms; a time under one hour turns its check off, and 0 is the default of each.
 */
object CdConfig {

    private fun int(key: String, def: Int): Int {
        val value = SnServerConfig.getConfigByKey(key) as? Int
        return value ?: def
    }

    fun applicationOnCreateTimeout(): Int = int("applicationOnCreateTimeout", 0)

    fun isFinishApplicationOnCreateTimeout(): Int = int("isFinishApplicationOnCreateTimeout", 0)

    fun mainThreadRealBlockedTime(): Int = int("mainThreadRealBlockedTime", 0)

    fun isFinishMainThreadRealBlocked(): Int = int("isFinishMainThreadRealBlocked", 0)

    fun mainThreadFullBlockedTime(): Int = int("mainThreadFullBlockedTime", 0)

    fun isFinishMainThreadFullBlocked(): Int = int("isFinishMainThreadFullBlocked", 0)

    fun mainThreadLongBlockedTime(): Int = int("mainThreadLongBlockedTime", 0)

    fun isFinishMainThreadLongBlocked(): Boolean = int("isFinishMainThreadLongBlocked", 0) > 0

    /** 0: elapsed realtime, 1: wall clock, otherwise the trace clock. */
    fun useCountTimeWay(): Int = int("useCountTimeWay", 0)

    fun stackSizeLimit(): Int = int("stackSizeLimit", 5)

    fun stackSizeNomal(): Int = int("stackSizeNomal", 10)

    fun getHookInputWay(): Int = int("hookInputWay", 0)

    fun isSyncNotifyMessage(): Boolean = int("syncNotifyMessage", 0) == 1

    fun notifyMessageLimitSize(): Int = int("notifyMessageLimitSize", 100)

    fun getFetchStackPeriod(): Long = int("fetchStackPeriod", 1000).toLong()

    /** Stack prefixes that mark a blocked main thread, sent as one comma-separated string. */
    fun getBlockTags(): List<String> {
        val tags = SnServerConfig.getConfigByKey("blockTags") as? String ?: return emptyList()
        return tags.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** Switch 1 exits only in the background, 2 exits always; other values never exit. */
    fun isFinishApp(switch: Int, appForeground: Boolean): Boolean {
        return switch == 2 || (switch == 1 && !appForeground)
    }
}
