/*
 * Pairs a mutable blueStr string with an integer status.
 */
package com.ixtania.syrobot.ui.programme

data class WebSendCmd(
    var blueStr: String,
    var status: Int
)
