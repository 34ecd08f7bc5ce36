package com.tormelin.welfare2

/** An item of the welfare list. */
typealias WelfareItem = com.tormelin.welfare.ui.adapter.WelfareListItem
