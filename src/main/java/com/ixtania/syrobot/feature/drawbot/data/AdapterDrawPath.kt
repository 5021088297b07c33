/*
 * A named drawing entry with a bitmap string and a checked flag, which starts false.
 */
package com.ixtania.syrobot.feature.drawbot.data

data class AdapterDrawPath(
    val name: String,
    var bitmap: String,
    var checked: Boolean = false
)
