/*
 * Draws a vertical speed slider with a draggable thumb, plus a separate brake button, and reports
 * a signed speed taken from the thumb position. One shared Animatable holds the thumb's vertical
 * offset. Touches on the track snap it, releasing returns it to center, and the brake button snaps
 * it to center after calling onStopClick. A LaunchedEffect keyed on that offset recomputes the
 * speed on every change, so each snap or animation frame reaches onSpeedChange.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view.rc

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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

/**
 * size is treated as pixels: the track is half of it tall and the thumb 1.58/6 of it wide, e.g.
 * size 600 gives a 300 px track and a 158 px thumb.
 */
@Composable
fun U8RCControlForward(
    modifier: Modifier,
    size: Int,
    onSpeedChange: (Int) -> Unit,
    onStopClick: () -> Unit,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterEnd
    ) {
        val sizeFloat = size.toFloat()
        val thumbHeight = sizeFloat * 1.58f /6
        val fullHeight = sizeFloat / 2f
        val density = LocalDensity.current
        // Lowest allowed thumb offset; with size 600 this is 300 - 79 = 221.
        val maxOffset = fullHeight - thumbHeight / 2f
        // Neutral offset for speed 0, always exactly half of maxOffset (150 - 39.5 = 110.5 for
        // size 600), so the clamped range 0..maxOffset maps onto exactly +100..-100.
        val centerOffset = fullHeight / 2f - (thumbHeight / 4)
        // Keyed on centerOffset, so a new size recreates the Animatable, which starts at the new
        // center.
        val activeOffsetY = remember(centerOffset) { Animatable(centerOffset) }
        // The effect restarts whenever the offset value changes, so every frame of a return
        // animation reports a new speed.
        LaunchedEffect(activeOffsetY.value) {
            // Top of the track maps to +100, center to 0, bottom to -100
            val speed =    (-100*(activeOffsetY.value - centerOffset) / centerOffset).roundToInt()
            onSpeedChange(speed)
        }

        // snapTo and animateTo suspend, so the pointer handlers launch them in this
        // composition-bound scope.
        val coroutineScope = rememberCoroutineScope()



        Box(
            modifier = Modifier.align(Alignment.BottomEnd),
            contentAlignment = Alignment.TopCenter
        ){



            Image(
                painter = painterResource(id = R.drawable.u9_speed_bg),
                contentDescription = "",
                modifier = Modifier
                    .height(with(density) { fullHeight.toDp() })
                    .pointerInput(size) {
                        // Loops so each finished gesture waits for the next press; pointerInput
                        // keyed on size restarts the block when size changes.
                        while (true) {
                            awaitPointerEventScope {
                                val down = awaitFirstDown()
                                coroutineScope.launch {
                                    // The thumb top follows the finger, less a quarter of its
                                    // height, then clamps: a touch at y 50 with a 158 px thumb
                                    // gives 10.5.
                                    activeOffsetY.snapTo(
                                        (down.position.y - (thumbHeight / 4))
                                            .coerceIn(0f, maxOffset)
                                    )
                                }

                                do {
                                    val event = awaitPointerEvent()
                                    // Only the first pointer is followed; the loop ends once it is
                                    // no longer pressed.
                                    val ptr = event.changes.first()
                                    if(ptr.pressed){
                                        coroutineScope.launch {
                                            activeOffsetY.snapTo(
                                                (ptr.position.y - (thumbHeight / 4))
                                                    .coerceIn(0f, maxOffset)
                                            )
                                        }

                                        // Consumed so other handlers see the move as used.
                                        ptr.consume()
                                    }
                                } while (ptr.pressed)

                                // On release, return the thumb to the center
                                coroutineScope.launch {
                                    val offsetY = activeOffsetY.value
                                    val progress = (offsetY - centerOffset) / centerOffset
                                    // Beyond 40% of the half travel the thumb glides back over
                                    // 1000 ms, otherwise it jumps. Offset 10.5 gives progress
                                    // -0.905 and animates; offset 90 gives -0.186 and snaps.
                                    if(abs(progress) > 0.4) {
                                        activeOffsetY.animateTo(
                                            centerOffset,
                                            animationSpec = tween(1000)
                                        )
                                    }else{
                                        activeOffsetY.snapTo(centerOffset)
                                    }
                                }
                            }
                        }
                    },
                contentScale = ContentScale.FillHeight
            )


            // Drawn inside a TopCenter box, so offset 0 puts the thumb at the top of the track.
            Image(
                painter = painterResource(id = R.drawable.u9_speed_thumb),
                contentDescription = "",
                modifier = Modifier
                    .width(with(density) { thumbHeight.toDp() })
                    .offset { IntOffset(0, activeOffsetY.value.toInt()) }
                ,
                contentScale = ContentScale.FillWidth
            )
        }

        // Chooses the pressed or normal brake image.
        var btnPressed by remember{ mutableStateOf(false) }
        // Same 1.58/6 ratio as the thumb, kept as a Double for the padding and width factors
        // below.
        val btnSize =  size * 1.58 / 6
        Image(
            painter = painterResource(
                id = if(btnPressed){
                    R.drawable.u9_speed_break_acticve
                }else{
                    R.drawable.u9_speed_break
                }
            ),
            contentDescription = "",
            modifier = Modifier
                .padding(
                    top = convertPxToDp((btnSize * 0.8).roundToInt()),
                    end = convertPxToDp((btnSize * 1).roundToInt())
                )
                .width(convertPxToDp((btnSize * 1.2).roundToInt()))
                .pointerInput(size) {
                    while (true) {
                        awaitPointerEventScope {
                            val down = awaitFirstDown()

                            // Fires on press, not release; snapping to center then drives the
                            // reported speed to 0 through the effect.
                            onStopClick()
                            coroutineScope.launch {
                                activeOffsetY.snapTo(
                                    centerOffset
                                )
                            }

                            btnPressed = true
                            down.consume()

                            // Returns on release or cancellation, and both cases clear the pressed
                            // look.
                            waitForUpOrCancellation()
                            btnPressed = false
                        }
                    }
                },

            contentScale = ContentScale.FillWidth
        )
    }
}
