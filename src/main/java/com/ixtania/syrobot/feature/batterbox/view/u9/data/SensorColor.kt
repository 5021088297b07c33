/*
 * Holds fixed opaque colors in a companion object: light and dark pairs for Bg, Tip and Button,
 * plus White.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.data

import androidx.compose.ui.graphics.Color

class SensorColor {
    companion object {
        val Bg = Color(0xFFFFE6A9)
        val BgDark = Color(0xFFDEAA79)


        val Tip = Color(0xFFB1C29E)
        val TipDark = Color(0xFF659287)

        val Button = Color(0xFFBCCCDC)
        val ButtonDark = Color(0xFF9AA6B2)

        val White = Color(0xFFF8FAFC)
    }
}
