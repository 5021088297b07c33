package com.ixtania.syrobot.feature.drawbot.view

import com.ixtania.syrobot.feature.drawbot.data.MotorPoint

interface OnResult {
    /**
     * The list may be null; implementations must handle that.
     */
    fun onResult(list: ArrayList<ArrayList<MotorPoint>>?)
}
