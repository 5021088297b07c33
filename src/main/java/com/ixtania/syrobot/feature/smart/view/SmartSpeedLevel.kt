/*
 * Shows a speed-level image chosen from an integer level, and lays two invisible press zones over
 * the lower part of the box that report press and release to the caller. Every size and padding is
 * a fraction of the box's measured pixel size, converted to dp. So they are all zero on the first
 * frame and settle once onSizeChanged reports a size. Each zone calls its callback with true on
 * press and false when the press ends.
 */
package com.ixtania.syrobot.feature.smart.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import com.ixtania.syrobot.R
import com.ixtania.syrobot.util.common.convertPxToDp

@Composable
fun SmartSpeedLevel(
    modifier: Modifier,
    speedLevel: Int,
    onSpeedLowClick: (Boolean) -> Unit,
    onSpeedHighClick: (Boolean) -> Unit
) {
    // Starts with the normal image; the effect below replaces it after composition whenever
    // speedLevel changes.
    var speedRes by remember { mutableStateOf(R.drawable.smart_normal) }
    LaunchedEffect(speedLevel) {
        // For example, 4 gives normal and 5 gives fast, while any other value, including 0 or 6,
        // gives the fastest image.
        speedRes = when (speedLevel) {
            4 -> R.drawable.smart_normal
            5 -> R.drawable.smart_fast
            else -> R.drawable.smart_fast_fast
        }
    }
    // Stays IntSize.Zero until the first layout pass, so the first frame lays out the children at
    // zero size.
    var boxSize by remember { mutableStateOf(IntSize.Zero) }
    Box(
        modifier = modifier.onSizeChanged { boxSize = it },
        contentAlignment = Alignment.TopStart
    ) {
        val boxWidth = boxSize.width
        val boxHeight = boxSize.height
        // For example, with a box 400 px high the image is 20 px tall and 95 px wide, lifted 88 px
        // from the bottom, before conversion to dp.
        Image(
            painterResource(speedRes),
            "",
            modifier = Modifier
                .padding(bottom = (boxHeight * 1.1 / 5f).toInt().convertPxToDp())
                .height((boxHeight / 20f).toInt().convertPxToDp())
                .width((boxHeight * 4.75 / 20f).toInt().convertPxToDp())
                .align(Alignment.BottomCenter),
            contentScale = ContentScale.FillBounds,
        )
        // The zone is 0.6 of the box width, and pointerInput follows the end padding of 0.4 width,
        // so only a left strip of 0.2 width takes presses; a 500 px wide box gives a 100 px strip.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .height((boxHeight * 1.05 / 3f).toInt().convertPxToDp())
                .width((boxWidth * 1.2 / 2f).toInt().convertPxToDp())
                .padding(end = (boxWidth * 1.2 / 3f).toInt().convertPxToDp())
                .pointerInput(Unit) {
                    detectTapGestures(
                        onPress = {
                            onSpeedLowClick.invoke(true)
                            try {
                                // Suspends until the finger lifts or the gesture is cancelled; the
                                // finally block sends false in both cases, so the caller is not
                                // left in the pressed state.
                                awaitRelease()
                            } finally {
                                onSpeedLowClick.invoke(false)
                            }
                        }
                    )
                })
        // Mirrors the low zone, with start padding instead, so only the right-hand strip of 0.2
        // width takes presses for high speed.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .height((boxHeight * 1.05 / 3f).toInt().convertPxToDp())
                .width((boxWidth * 1.2 / 2f).toInt().convertPxToDp())
                .padding(start = (boxWidth * 1.2 / 3f).toInt().convertPxToDp())
                .pointerInput(Unit) {
                    detectTapGestures(
                        onPress = {
                            onSpeedHighClick.invoke(true)
                            try {
                                awaitRelease()
                            } finally {
                                onSpeedHighClick.invoke(false)
                            }
                        }
                    )
                })
    }
}
