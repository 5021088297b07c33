package com.ixtania.syrobot.util.colorpicker.slider

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Hue slider (0-360) whose track shows every hue at the given saturation and lightness.
 */
@Composable
fun SliderDisplayHueHSL(
    modifier: Modifier,
    hue: Float,
    saturation: Float,
    lightness: Float,
    onHueChanged: (Float) -> Unit
) {
    GradientSlider(
        modifier, hue, 0f..360f,
        (0..6).map { Color.hsl(it * 60f, saturation, lightness) },
        Color.hsl(hue, saturation, lightness), onHueChanged
    )
}

/**
 * Brightness slider (0-1) over a black-to-white track.
 */
@Composable
fun SliderDisplayLightnessHSL(
    modifier: Modifier,
    brightness: Float,
    onBrightnessChanged: (Float) -> Unit
) {
    GradientSlider(
        modifier, brightness, 0f..1f,
        listOf(Color.Black, Color.White),
        Color.hsl(0f, 0f, brightness), onBrightnessChanged
    )
}

@Composable
private fun GradientSlider(
    modifier: Modifier,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    trackColors: List<Color>,
    thumbColor: Color,
    onValueChange: (Float) -> Unit
) {
    Slider(
        value = value,
        onValueChange = onValueChange,
        valueRange = range,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .drawBehind {
                val height = 12.dp.toPx()
                drawRoundRect(
                    Brush.horizontalGradient(trackColors),
                    topLeft = Offset(0f, (size.height - height) / 2),
                    size = Size(size.width, height),
                    cornerRadius = CornerRadius(height / 2)
                )
            },
        colors = SliderDefaults.colors(
            thumbColor = thumbColor,
            activeTrackColor = Color.Transparent,
            inactiveTrackColor = Color.Transparent,
            activeTickColor = Color.Transparent,
            inactiveTickColor = Color.Transparent
        )
    )
}
