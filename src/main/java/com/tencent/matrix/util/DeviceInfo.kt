/*
 * Holds one device and app snapshot; only appversion and record_id must be given, and every other
 * field falls back to an empty string or zero.
 */
package com.tencent.matrix.util

data class DeviceInfo (
        val appversion: String,
        val appPid: String = "",
        val osVersion: String = "",
        val deviceType: String = "",
        val deviceBrand: String = "",
        val deviceModel: String = "",
        val deviceCpu: Int = 0,
        val cpuAbi: String = "",
        val cpuHardware: String = "",
        val sdkVer: String = "",
        val deviceMemory: Long = 0,
        val record_id: String,
        val devicesId: String = "",
        val userId: String = "",
        val moduleLoadTime: Long = 0,
        val networkType: String = "",
        val deviceMemoryFree: Long = 0
)
