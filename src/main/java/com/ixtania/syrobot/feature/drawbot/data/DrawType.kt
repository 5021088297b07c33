/*
 * Kinds of differential draw step: move, pen change, or turn.
 */
package com.ixtania.syrobot.feature.drawbot.data

enum class DrawType {
    MOVE,
    PEN_DOWN,
    PEN_UP,
    TURN_LEFT,
    TURN_RIGHT,
}
