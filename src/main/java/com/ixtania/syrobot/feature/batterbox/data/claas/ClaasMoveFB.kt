/*
 * FORWARD, BACK and STOP; STOP is last here, ordinal 2, unlike ClaasMoveLR.
 */
package com.ixtania.syrobot.feature.batterbox.data.claas

enum class ClaasMoveFB {
    FORWARD,
    BACK,
    STOP
}
