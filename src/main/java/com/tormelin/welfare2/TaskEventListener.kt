package com.tormelin.welfare2

import android.view.View
import com.tormelin.welfare.data.GameTaskInfoVo

/** Told when a game of a game task is tapped. */
interface TaskEventListener {
    fun onGameTaskClick(v: View, gameTaskInfoVo: GameTaskInfoVo)
}
