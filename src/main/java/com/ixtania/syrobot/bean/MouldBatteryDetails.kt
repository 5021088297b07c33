/*
 * Data class of five required, reassignable strings with value-based equality.
 */
package com.ixtania.syrobot.bean

data class MouldBatteryDetails(
    var comments: String,
    var cacheId: String,
    var name: String,
    var pic: String,
    var suitId: String
)
