/*
 * Callback reporting the total step count and the redo step count.
 */
package com.ixtania.syrobot.feature.drawbot.view

interface OnPathChangeListener {
    fun onPathChange(totalStepCount: Int, redoStepCount: Int)
}
