/*
 * STOP, LEFT and RIGHT; STOP comes first here, so its ordinal is 0.
 */
package com.ixtania.syrobot.feature.batterbox.data.claas

enum class ClaasMoveLR {
    STOP,
    LEFT,
    RIGHT
}
