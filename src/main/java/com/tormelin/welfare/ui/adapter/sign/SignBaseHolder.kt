/*
 * Common base for the sign list holders: it inflates the given layout against its parent without
 * attaching it and keeps an optional listener.
 */
package com.tormelin.welfare.ui.adapter.sign

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import signdata.SignDayData

abstract class SignBaseHolder(
    context: Context?,
    @LayoutRes layoutId: Int,
    group: ViewGroup? = null,
    val listener: WelfareSignAdapter.SignListener? = null
) :
    AbsRecycleViewHolder<SignDayData>(LayoutInflater.from(context).inflate(layoutId, group, false))
