/*
 * Draws a vertical speed slider whose thumb the user drags inside a track image, with a brake
 * image beside it, and reports a signed speed from -100 to 100 through onSpeedChange. One
 * Animatable holds the thumb's vertical offset in pixels. Both gesture handlers write that offset,
 * and a LaunchedEffect turns each new value into a speed. Releasing the thumb returns it to the
 * centre offset, which maps to speed 0. Pressing the brake calls onStopClick and snaps the thumb
 * there at once.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.rc

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import com.ixtania.syrobot.R
import com.ixtania.syrobot.util.common.convertPxToDp
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
fun U9RCControlForward(modifier: Modifier, height: Int, onSpeedChange: (speed: Int) -> Unit, onStopClick: () -> Unit) {
    Box(contentAlignment = Alignment.CenterEnd, modifier = modifier) {
        val speedHeight = height * 1f
        val surfaceHeight = speedHeight
        // All sizes are pixels derived from height. For height 600 the thumb is 158, the track is
        // 300 tall, the travel limit paddingDistance is 221 and centerY is half of that, 110.5.
        val ballSize = speedHeight * 1.58f / 6
        val degree = (surfaceHeight / 2).toFloat()
        val density = LocalDensity.current
        val paddingDistance = degree - ballSize / 2
        val offsetDistance = degree / 2 - ballSize / 4
        val centerY = (offsetDistance)
        val initDistance = (centerY)
        // Holds the thumb offset from the track top and starts at centerY. It is remembered per
        // initDistance, so a new height recreates it.
        val offsetY = remember(initDistance) { Animatable(initDistance) }
        LaunchedEffect(offsetY.value) {
            // Maps the offset to a speed: 0 gives 100, centerY gives 0, and paddingDistance (twice
            // centerY) gives -100. With centerY 110.5, an offset of 55 gives 50. The effect is
            // keyed on the value, so it runs again on each change and once on entry.
            onSpeedChange((-100 * (offsetY.value - centerY) / centerY).roundToInt())
        }
        val coroutineScope = rememberCoroutineScope()
        Box(
            contentAlignment = Alignment.TopCenter,
            modifier = Modifier.align(Alignment.BottomEnd),
        ) {
            Image(
                painterResource(id = R.drawable.u9_speed_bg),
                contentDescription = "", modifier = Modifier
                    .height(with(density) { degree.toDp() })
                    .pointerInput(height) {
                        // Restarts gesture tracking after each release.
                        while (true) {
                            awaitPointerEventScope {
                                val down = awaitFirstDown()
                                coroutineScope.launch {
                                    // On touch the thumb jumps under the finger. Subtracting
                                    // ballSize/4 and clamping keeps it inside the track. This
                                    // initDistance is local to the launch block.
                                    val initDistance = (down.position.y - ballSize / 4).coerceIn(0f, paddingDistance)
                                    offsetY.snapTo(initDistance)
                                }
                                var pointerEvent = awaitPointerEvent()
                                var change = pointerEvent.changes.first()
                                // Follows the first pointer until it lifts, snapping the thumb to
                                // each position and consuming the change.
                                while (change.pressed) {
                                    val fingerY = change.position.y
                                    coroutineScope.launch {
                                        offsetY.snapTo((fingerY - ballSize / 4).coerceIn(0f, paddingDistance))
                                    }
                                    change.consume()
                                    pointerEvent = awaitPointerEvent()
                                    change = pointerEvent.changes.first()
                                }
                                return@awaitPointerEventScope coroutineScope.launch {
                                    // On release, a thumb more than 40% of centerY away from
                                    // centre eases back over one second to the outer initDistance,
                                    // which equals centerY. Otherwise it snaps there directly.
                                    if (abs((offsetY.value - centerY) / centerY) > 0.4) {
                                        offsetY.animateTo(initDistance, tween(1000))
                                    } else {
                                        offsetY.snapTo(centerY)
                                    }
                                }
                            }
                        }
                    }, contentScale = ContentScale.FillHeight
            )
            // The thumb is drawn at the Animatable offset, so each snap or animation step moves
            // it.
            Image(
                painterResource(id = R.drawable.u9_speed_thumb),
                contentDescription = "", modifier = Modifier
                    .width(with(density) { ballSize.toDp() })
                    .offset { IntOffset(0, (offsetY.value).toInt()) },
                contentScale = ContentScale.FillWidth
            )

        }

        val pressedBrakeBg = remember { mutableStateOf(false) }
        // A Double form of ballSize, used to place and size the brake in proportion to the slider.
        val ballSizeDp = height * 1.58 / 6
        Image(
            painterResource(id = if (pressedBrakeBg.value) R.drawable.u9_speed_break_acticve else R.drawable.u9_speed_break),
            contentDescription = "", modifier = Modifier.padding(
                top = convertPxToDp((ballSizeDp * 0.8).roundToInt()),
                end = convertPxToDp((ballSizeDp * 1.0).roundToInt())
            )
                .width(convertPxToDp((ballSizeDp * 1.2).roundToInt()))
                .pointerInput(height) {
                    while (true) {
                        awaitPointerEventScope {
                            val change = awaitFirstDown()
                            // The brake acts on touch down, not on release. It resets the thumb to
                            // centre, which the LaunchedEffect then reports as speed 0.
                            onStopClick()
                            coroutineScope.launch {
                                offsetY.snapTo(centerY)
                            }
                            pressedBrakeBg.value = true
                            change.consume()
                            // The pressed artwork stays until the pointer lifts or the gesture is
                            // cancelled.
                            waitForUpOrCancellation()
                            pressedBrakeBg.value = false
                        }
                    }

                },
            contentScale = ContentScale.FillWidth
        )

    }

}
