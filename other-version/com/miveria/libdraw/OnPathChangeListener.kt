package com.miveria.libdraw

/**
 * Both counts are step (instruction) counts.
 */
interface OnPathChangeListener {
    /**
     * @param totalStepCount 当前总步骤（指令）数
     * @param redoStepCount 重做步骤（指令）数
     */
    fun onPathChange(totalStepCount: Int, redoStepCount: Int)
}
