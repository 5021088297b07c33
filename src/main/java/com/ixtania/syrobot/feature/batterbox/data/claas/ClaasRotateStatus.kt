/*
 * STOP, LEFT and RIGHT, matching ClaasMoveLR by name but as a separate type.
 */
package com.ixtania.syrobot.feature.batterbox.data.claas

enum class ClaasRotateStatus {

    STOP,
    LEFT,
    RIGHT
}
