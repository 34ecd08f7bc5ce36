package com.tormelin.welfare.ui.adapter

/** An item of the welfare list. */
typealias WelfareItem = WelfareListItem
