package com.ixtania.syrobot.widget.adsorbview.rock

import com.ixtania.syrobot.widget.adsorbview.DragRocker

/**
 * DragRocker's shake callbacks: a touch starts, the knob moves, the knob is released.
 */
interface OnShakeListener {
    fun onStart()

    fun onFinish()

    /**
     * The direction and the knob's x and y offsets from the centre, scaled so the rim reads
     * about ±1.
     */
    fun xyDistancePercent(direction: DragRocker.Direction, xDistancePercent: Float, yDistancePercent: Float)
}
