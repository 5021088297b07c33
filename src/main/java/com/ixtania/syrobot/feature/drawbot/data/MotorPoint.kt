/*
 * Bundles the three android.graphics.Point positions of one motor layout into a single value.
 */
package com.ixtania.syrobot.feature.drawbot.data

import android.graphics.Point

data class MotorPoint(
    val leftPoint: Point,//左电机
    val centerPoint: Point,//中间点
    val rightPoint: Point//右电机
)
