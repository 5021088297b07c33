/*
 * Groups a left, a center and a right point into one value.
 */
package com.miveria.libdraw

import android.graphics.Point

data class MotorPoint(
    val leftPoint: Point,
    val centerPoint: Point,
    val rightPoint: Point
)
