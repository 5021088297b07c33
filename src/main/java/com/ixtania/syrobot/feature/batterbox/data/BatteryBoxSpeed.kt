/*
 * Holds four speed values, speedA through speedD, each defaulting to 128.
 */
package com.ixtania.syrobot.feature.batterbox.data

data class BatteryBoxSpeed(
    val speedA: Int = 128, val speedB: Int = 128, val speedC: Int = 128,
    val speedD: Int = 128
) {

}
