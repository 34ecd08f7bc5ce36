package com.tormelin.welfare.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A vertical list layout manager. */
class LinearVerticalLayoutManager(context: Context?) : LinearLayoutManager(context, VERTICAL, false)
