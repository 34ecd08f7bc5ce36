/*
 * Room entity for table tb_anr_info, where each row holds a scene, process id, duration, init
 * time, foreground flag, stack, record time, system and SDK details, and related messages.
 */
package com.tencent.matrix.trace.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert. Only stack and recordTime are var, so they can
 * change on an existing object. The file path and reserve columns default to empty strings.
 */
@Entity(tableName = "tb_anr_info")
data class AnrInfoData(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = "scene")
    val scene: String?,  // 当前UI页面
    @ColumnInfo(name = "pid")
    val pid: Int,
    @ColumnInfo(name = "duration")
    val duration: Long, // 耗时
    @ColumnInfo(name = "initTime")
    val initTime: Long, // 初始化时间
    @ColumnInfo(name = "isForeground")
    val isForeground: Boolean, // 是否运行在前台
    @ColumnInfo(name = "stack")
    var stack: String?, //卡顿时间对应的线程堆栈
    @ColumnInfo(name = "recordTime")
    var recordTime: Long,
    @ColumnInfo(name = "systemInfo")
    val systemInfo: String?,
    @ColumnInfo(name = "sdkVer")
    val sdkVer: String?,
    @ColumnInfo(name = "blockMessages")
    val blockMessages: String?, // 相关联的历史消息
    @ColumnInfo(name = "anrFilepath")
    val anrFilepath: String? = "",
    @ColumnInfo(name = "reserve1")
    val reserve1: String? = "",
    @ColumnInfo(name = "reserve2")
    val reserve2: String? = "",
)
