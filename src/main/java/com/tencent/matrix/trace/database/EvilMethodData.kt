/*
 * Room entity for table tb_evil_method, where each row holds a cost, a stack text and a record
 * time.
 */
package com.tencent.matrix.trace.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field is val, and an id of 0 lets Room generate the key on insert.
 */
@Entity(tableName = "tb_evil_method")
data class EvilMethodData(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = "cost")
    val cost: Long, // 耗时
    @ColumnInfo(name = "stack")
    val stack: String?, //卡顿时间对应的线程堆栈
    @ColumnInfo(name = "recordTime")
    val recordTime: Long,
    @ColumnInfo(name = "reserve1")
    val reserve1: String? = "",
    @ColumnInfo(name = "reserve2")
    val reserve2: String? = "",
)
