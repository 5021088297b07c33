package com.ixtania.syrobot.util.colorpicker.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils

object ColorUtil {

    /** [red, green, blue], each 0-255. */
    fun colorToRGBArray(color: Color): IntArray {
        val argb = color.toArgb()
        return intArrayOf(argb shr 16 and 0xFF, argb shr 8 and 0xFF, argb and 0xFF)
    }

    /** [hue 0-360, saturation 0-1, lightness 0-1]. */
    fun colorToHSL(color: Color): FloatArray {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color.toArgb(), hsl)
        return hsl
    }
}
