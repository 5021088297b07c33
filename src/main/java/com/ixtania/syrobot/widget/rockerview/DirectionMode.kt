/*
 * Lists the five ways a stick's movement can be split into directions.
 */
package com.ixtania.syrobot.widget.rockerview

/**
 * 描述：方向的模式
 */
enum class DirectionMode {
    DIRECTION_2_HORIZONTAL,
    DIRECTION_2_VERTICAL,
    DIRECTION_4_ROTATE_0,
    DIRECTION_4_ROTATE_45,
    DIRECTION_8
}
