package com.tormelin.welfare.ui.adapter

import android.content.Context
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.welfare.data.BookInfoViewDto

/** Base of the adapters that list books of the welfare page. */
abstract class BookInfoViewDtoAdapter<T : BookInfoViewDto, VH : AbsRecycleViewHolder<T>>(context: Context?) :
    AbsRecycleViewAdapter<T, VH>(context)
