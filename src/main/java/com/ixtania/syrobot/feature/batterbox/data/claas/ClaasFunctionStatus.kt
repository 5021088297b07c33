/*
 * Five status values: NORMAL, then one active state each for top, front, cube and back.
 */
package com.ixtania.syrobot.feature.batterbox.data.claas

enum class ClaasFunctionStatus {

    NORMAL,
    TOP_ACTIVE,
    FRONT_ACTIVE,


    CUBE_ACTIVE,
    BACK_ACTIVE

}
