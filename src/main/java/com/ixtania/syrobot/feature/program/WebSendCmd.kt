/*
 * Plain data holder pairing a string with an integer status.
 */
package com.ixtania.syrobot.feature.program

data class WebSendCmd(var blueStr: String, var status: Int)
