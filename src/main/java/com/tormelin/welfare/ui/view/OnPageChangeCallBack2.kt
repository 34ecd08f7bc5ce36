package com.tormelin.welfare.ui.view

import androidx.viewpager2.widget.ViewPager2

/** A ViewPager2 page callback whose subclasses hear of the selected page through onPageChanged. */
open class OnPageChangeCallBack2 : ViewPager2.OnPageChangeCallback() {
    open fun onPageChanged(position: Int) {
    }

    override fun onPageSelected(position: Int) {
        onPageChanged(position)
    }
}
