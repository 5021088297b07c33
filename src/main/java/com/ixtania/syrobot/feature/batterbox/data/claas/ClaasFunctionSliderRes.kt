/*
 * Pairs a show flag with top and bottom integers that default to null.
 */
package com.ixtania.syrobot.feature.batterbox.data.claas

data class ClaasFunctionSliderRes(
    val show:Boolean,
    val top:Int? = null,
    val bottom:Int? = null
)
