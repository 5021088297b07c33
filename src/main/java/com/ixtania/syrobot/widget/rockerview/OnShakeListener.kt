package com.ixtania.syrobot.widget.rockerview

/**
 * 描述：摇动回调接口
 */
interface OnShakeListener {
    /**
     * 摇动监听开始
     */
    fun onStart()

    /**
     * 摇动监听结束
     */
    fun onFinish()

    /**
     * return the xy direction and distance.
     */
    fun xyDistancePercent(direction: Direction, xDistancePercent: Float, yDistancePercent: Float)
}
