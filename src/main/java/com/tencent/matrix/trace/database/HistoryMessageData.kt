/*
 * Room entity for table tb_history_message, where each row holds a message's content, type, wall
 * and CPU times, duration, start nanoseconds, stack and record time.
 */
package com.tencent.matrix.trace.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only mark is var, so it is the one column that can change on an existing object. The pid and
 * mark columns default to 0, and an id of 0 lets Room generate the key.
 */
@Entity(tableName = "tb_history_message")
data class HistoryMessageData(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = "content")
    val content: String?,
    @ColumnInfo(name = "msgType")
    val msgType: Int,
    @ColumnInfo(name = "wallTime")
    val wallTime: Long,
    @ColumnInfo(name = "cpuTime")
    val cpuTime: Long,
    @ColumnInfo(name = "duration")
    val duration: Long,
    @ColumnInfo(name = "beginNs")
    val beginNs: Long,
    @ColumnInfo(name = "stack")
    val stack: String?,
    @ColumnInfo(name = "recordTime")
    val recordTime: Long,
    @ColumnInfo(name = "pid")
    val pid: Int = 0,
    @ColumnInfo(name = "mark")
    var mark : Int = 0,
    @ColumnInfo(name = "reserve1")
    val reserve1: String? = "",
    @ColumnInfo(name = "reserve2")
    val reserve2: String? = "",
)
