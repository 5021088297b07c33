/*
 * Carries an integer status plus integer top, front, cube and back values.
 */
package com.ixtania.syrobot.feature.batterbox.data.claas

data class ClaasFunctionRes(
    val status:Int,

    val top:Int,
    val front:Int,

    val cube: Int,
    val back: Int
)
