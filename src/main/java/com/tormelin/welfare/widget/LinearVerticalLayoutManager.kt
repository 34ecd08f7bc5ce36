package com.tormelin.welfare.widget

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A vertical list layout manager; rows inflated without a parent span the list's width. */
class LinearVerticalLayoutManager(context: Context?) : LinearLayoutManager(context, VERTICAL, false) {
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
