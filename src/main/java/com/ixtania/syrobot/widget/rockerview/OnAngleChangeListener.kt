package com.ixtania.syrobot.widget.rockerview

/**
 * This reports an angle, unlike OnShakeListener's direction and percents, and shares its start and
 * finish callbacks.
 */
interface OnAngleChangeListener {
    /**
     * Screen Angle Change Listener
     *
     * @param angle
     */
    fun angle(angle: Double)
    /**
     * Shake the listener to start
     */
    fun onStart()

    /**
     * Shake the listener to end
     */
    fun onFinish()
}
