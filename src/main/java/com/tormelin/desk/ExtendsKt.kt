/*
 * Null-tolerant helpers for Int lists and their joined-string form; a null list or array turns add
 * and remove into no-ops.
 */
@file:JvmName("ExtendsKt")

package com.tormelin.desk

fun MutableList<Int>?.addIntsTo(outList: IntArray?) {
    outList ?: return
    this ?: return
    for (item in outList) {
        this.add(item)
    }
}

fun MutableList<Int>?.removeIntsFrom(outList: IntArray?) {
    outList ?: return
    this ?: return
    for (item in outList) {
        this.remove(item)
    }
}

/**
 * Null or empty input gives an empty list; "1, 2" throws NumberFormatException on " 2".
 */
fun splitToIntList(value: String?, separator: String = ","): List<Int> =
    if (value.isNullOrEmpty()) ArrayList() else value.split(separator).map { it.toInt() }

fun List<Int>?.joinIntsToString(separator: String = ",") =
    this?.joinToString(separator) { it.toString() } ?: ""
