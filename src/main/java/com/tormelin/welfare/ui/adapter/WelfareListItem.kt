package com.tormelin.welfare.ui.adapter

import com.tormelin.welfare.data.BannerDto
import com.tormelin.welfare.data.TaskVo
import com.tormelin.welfare.data.WelfareModuleVo
import sign.SignDto

class WelfareListItem() {
    var position = 0
    /**
     * -1 marks an item that was not built from a task.
     */
    var id: Int? = -1
    var task: TaskVo? = null
    var signDto: SignDto? = null
    var banners: MutableList<BannerDto>? = null
    var children: MutableList<WelfareListItem>? = null
    var module: WelfareModuleVo? = null
    /** The adapter view type (WelfareAdapter.TYPE_*): the first value of the task constructor. */
    var itemType: Int
        get() = position
        set(value) {
            position = value
        }
    val viewType: Int
        get() = itemType
    var mModule: WelfareModuleVo?
        get() = module
        set(value) {
            module = value
        }
    /** The task items an expand item stands for. */
    var tasks: MutableList<WelfareListItem>? = null

    /** Shows the new sign-in data in this (sign-in) item. */
    fun updateSign(signDto: SignDto) {
        this.signDto = signDto
    }

    /** The items this one stands for when expanded. */
    fun getSubItems(): MutableList<WelfareListItem>? = tasks ?: children

    constructor(position: Int, taskVo: TaskVo, moduleVo: WelfareModuleVo) : this() {
        this.position = position
        this.task = taskVo
        this.module = moduleVo
        // The id comes from the task's hash code, so tasks with equal hash codes share an id.
        this.id = taskVo.hashCode()
    }
}
