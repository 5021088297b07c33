/*
 * Shows a round color swatch above a hue slider and a brightness slider for a light. An effect
 * copies the caller's color into local state and refreshes the hue, while saturation, lightness
 * and alpha keep the values taken once from the initial red localColor. Moving the hue slider
 * builds a color from the current hue, saturation, lightness and alpha, repaints the swatch and
 * passes the color to onColorChange. Brightness is held here as 0–1 and on the caller's side as
 * 0–100, and it is converted in each direction.
 */
package com.ixtania.syrobot.feature.lighthub.view

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.util.colorpicker.model.ColorHSL
import com.ixtania.syrobot.util.colorpicker.slider.SliderDisplayHueHSL
import com.ixtania.syrobot.util.colorpicker.slider.SliderDisplayLightnessHSL
import com.ixtania.syrobot.util.colorpicker.util.ColorUtil
import com.ixtania.syrobot.util.common.convertPxToDp
import kotlin.math.min

/**
 * deviceColorBrightness is read on a 0–100 scale, and onBrightnessChange gets values on the same
 * scale. onColorChange gets the full color built by the hue slider.
 */
@Composable
fun ColorSettingContent(
    modifier: Modifier, color: Color, onColorChange: (Color) -> Unit,
    deviceColorBrightness: Int,
    onBrightnessChange: (Int) -> Unit
) {

    /**
     * 改变后的颜色
     */
    var localColor by remember { mutableStateOf(Color.hsl(0.0f, 1f, 0.5f)) }

    // Measured pixel size of the upper box. It stays IntSize.Zero until the first onSizeChanged
    // callback, and the circle below is sized from it.
    var contentSize by remember { mutableStateOf(IntSize.Zero) }
    // The code that follows reads index 0 as hue, 1 as saturation and 2 as lightness.
    var hslArray by remember { mutableStateOf(ColorUtil.colorToHSL(localColor)) }
    var hue by remember { mutableStateOf(hslArray[0]) }
    // Saturation, lightness and alpha are assigned only here, from the initial localColor, so
    // every hue change reuses these values.
    var saturation by remember { mutableStateOf(hslArray[1]) }
    var lightness by remember { mutableStateOf(hslArray[2]) }
    var alpha by remember { mutableStateOf(localColor.alpha) }

    // 亮度 0-1，对应设备亮度 0-100
    var brightness by remember { mutableStateOf(1f) }

    // Keyed on the incoming level, so each new value overwrites a local slider position. For
    // example, 75 becomes 0.75.
    LaunchedEffect(deviceColorBrightness) {
        brightness = (deviceColorBrightness / 100f)
    }

    var rgbArray by remember {
        mutableStateOf(ColorUtil.colorToRGBArray(localColor))
    }
    // Runs on first composition and again for each new color, so the caller's color replaces the
    // initial red.
    LaunchedEffect(color) {
        Log.d("TAG", "ColorSettingContent: ${color}")
        localColor = color
        hslArray = ColorUtil.colorToHSL(localColor)
        hue = ColorUtil.colorToHSL(color)[0]
        rgbArray = ColorUtil.colorToRGBArray(localColor)
    }

    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Gray)
    ) {
        // The weights split the column height 3:2, so a 500 dp panel gives 300 dp to the swatch
        // area and 200 dp to the sliders.
        Box(
            modifier = Modifier
                .weight(3f)
                .fillMaxWidth()
                .onSizeChanged { size ->
                    contentSize = size
                }) {
            // Width and height both use the smaller measured side, which makes a square that
            // CircleShape clips to a circle. A 300×200 px box gives a circle as wide as the 200 px
            // side.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(
                        min(
                            contentSize.width.convertPxToDp().value,
                            contentSize.height.convertPxToDp().value
                        ).dp
                    )
                    .height(
                        min(
                            contentSize.width.convertPxToDp().value,
                            contentSize.height.convertPxToDp().value
                        ).dp
                    )
                    .clip(CircleShape)
                    .background(localColor)
            )
        }
        Column(
            modifier = Modifier
                .weight(2f)
                .fillMaxWidth()
        ) {
            // The slider is drawn from the local hue, saturation and lightness, and only its hue
            // callback changes state. The new color updates the swatch and is reported before hue
            // is stored.
            SliderDisplayHueHSL(
                modifier = Modifier,
                hue = hue,
                saturation = saturation,
                lightness = lightness,
                onHueChanged = { newHue ->
                    val newColor = ColorHSL(
                        hue = newHue,
                        saturation = saturation,
                        lightness = lightness,
                        alpha = alpha,
                    )
                    localColor = newColor.color
                    onColorChange(newColor.color)
                    hue = newColor.hue
                    rgbArray = ColorUtil.colorToRGBArray(
                        Color.hsl(
                            hue = hue,
                            saturation = saturation,
                            lightness = lightness,
                            alpha = alpha,
                        )
                    )
                }
            )

            // Converting back multiplies by 100 and truncates, so 0.755 is sent as 75.
            SliderDisplayLightnessHSL(
                modifier = Modifier,
                brightness = brightness,
                onBrightnessChanged = { newBrightness ->
                    brightness = newBrightness
                    onBrightnessChange((brightness * 100).toInt())
                }
            )
        }
    }
}

/**
 * Renders the panel with fixed sample arguments and callbacks that do nothing.
 */
@Preview
@Composable
private fun LightHubDeviceSettingColorContent_Preview() {
    ColorSettingContent(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black,
        onColorChange = { },
        deviceColorBrightness = 0,
        onBrightnessChange = {},
    )
}
