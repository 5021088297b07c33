/*
 * UP, DOWN and STOP; STOP is last, ordinal 2, as in ClaasMoveFB.
 */
package com.ixtania.syrobot.feature.batterbox.data.claas

enum class SpeedDirection {
    UP,
    DOWN,
    STOP
}
