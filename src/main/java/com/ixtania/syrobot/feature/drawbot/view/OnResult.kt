package com.ixtania.syrobot.feature.drawbot.view

import com.ixtania.syrobot.feature.drawbot.data.MotorPoint

interface OnResult {
    /**
     * The list is never null: it is the view's own list of motor points.
     */
    fun onResult(list: ArrayList<ArrayList<MotorPoint>>)
}
