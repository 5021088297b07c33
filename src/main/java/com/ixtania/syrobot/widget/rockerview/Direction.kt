/*
 * Names the nine directions a stick can report: four sides, four diagonals and the centre.
 */
package com.ixtania.syrobot.widget.rockerview

/**
 * 描述：方向定义
 */
enum class Direction {
    DIRECTION_LEFT,
    DIRECTION_RIGHT,
    DIRECTION_UP,
    DIRECTION_DOWN,
    DIRECTION_UP_LEFT,
    DIRECTION_UP_RIGHT,
    DIRECTION_DOWN_LEFT,
    DIRECTION_DOWN_RIGHT,
    DIRECTION_CENTER
}
