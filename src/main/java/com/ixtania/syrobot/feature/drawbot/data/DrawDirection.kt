/*
 * Direction labels for draw steps, including pen down and pen up.
 */
package com.ixtania.syrobot.feature.drawbot.data

enum class DrawDirection {
    PEN_DOWN_,
    LEFT____,
    RIGHT___,
    FORWARD_,
    PEN_UP__,
    BACK____
}
