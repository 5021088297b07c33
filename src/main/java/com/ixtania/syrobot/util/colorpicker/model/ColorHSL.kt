package com.ixtania.syrobot.util.colorpicker.model

import androidx.compose.ui.graphics.Color

/**
 * A colour as hue (0-360), saturation, lightness and alpha (each 0-1).
 */
data class ColorHSL(
    val hue: Float,
    val saturation: Float,
    val lightness: Float,
    val alpha: Float = 1f
) {
    val color: Color
        get() = Color.hsl(hue, saturation, lightness, alpha)
}
