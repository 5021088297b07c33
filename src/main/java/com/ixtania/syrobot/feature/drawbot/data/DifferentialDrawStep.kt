/*
 * One step for a two-sided drawing robot: a move with a direction and unit count for each side, a
 * pen up or down, or a turn by an angle. Each setter sets the step's type, and toString prints
 * only the fields that type uses.
 */
package com.ixtania.syrobot.feature.drawbot.data

class DifferentialDrawStep {

    var leftDirection: DrawDirection = DrawDirection.FORWARD_

    var rightDirection: DrawDirection = DrawDirection.FORWARD_

    var drawType: DrawType = DrawType.MOVE

    var angle = 0

    var rightUnit: Int = 0

    var leftUnit: Int = 0

    /**
     * Calling setLeft or setRight makes this a MOVE step; the other side keeps whatever values it
     * already had.
     */
    fun setLeft(leftDirection: DrawDirection, leftUnit: Int) {
        drawType= DrawType.MOVE
        this.leftDirection = leftDirection
        this.leftUnit = leftUnit
    }

    fun setRight(rightDirection: DrawDirection, rightUnit: Int) {
        drawType= DrawType.MOVE
        this.rightDirection = rightDirection
        this.rightUnit = rightUnit
    }

    fun setDown() {
        drawType = DrawType.PEN_DOWN
    }

    fun setUp() {
        drawType = DrawType.PEN_UP
    }

    fun setTurn(drawType: DrawType, angle: Int) {
        this.drawType = drawType
        this.angle = angle
    }


    override fun toString(): String {
        return when (drawType) {
            DrawType.PEN_UP,
            DrawType.PEN_DOWN
            -> "\ndrawType:$drawType\n"

            // The device angle is the motor angle scaled by 90/240, so a motor angle of 240 prints
            // as 90.0.
            DrawType.TURN_LEFT,
            DrawType.TURN_RIGHT
            -> "\ndrawType:$drawType，motor angle:$angle,device angle:${(angle * 90f / 240f)}\n"

            else
            -> "\nmove left:$leftDirection,$leftUnit,right:$rightDirection,$rightUnit\n"
        }
    }
}
