/*
 * Three action values, STOP, TOP and BOTTOM; STOP has ordinal 0.
 */
package com.ixtania.syrobot.feature.batterbox.data.claas

enum class ClaasFunctionAction {
    STOP,

    TOP,
    BOTTOM
}
