/*
 * Draws a steering wheel that the user turns by dragging along a ring-shaped band of the control.
 * The drag rotates the wheel up to ±90 degrees, and the wheel springs back to zero over 800 ms
 * when released. A single Animatable holds the angle and is shared by three parts: the gesture
 * loop writes it, the image rotates by it, and a LaunchedEffect keyed on it reports Left, Right or
 * Center through onTurnChange.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.rc

import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.ixtania.syrobot.R
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.min

@Composable
fun U9RCControlTurn(modifier: Modifier, onTurnChange: (U9RCControlTurnType) -> Unit) {
    // Wheel angle in degrees, kept within -90..90 by the clamp in the drag loop.
    val rotation = remember { Animatable(0f) }
    val coroutineScope = rememberCoroutineScope()

    // The effect restarts on every change of the angle, so onTurnChange fires for each new value,
    // repeating the same direction many times during a drag. For example, -25 gives Left and 15
    // gives Center; exactly ±20 also counts as Center.
    LaunchedEffect(rotation.value) {
        Log.d("TAG", "U9RCControlTurn: ${rotation.value}")
        if (rotation.value < -20) {
            onTurnChange(U9RCControlTurnType.Left)
        } else if (rotation.value > 20) {
            onTurnChange(U9RCControlTurnType.Right)
        } else {
            onTurnChange(U9RCControlTurnType.Center)
        }
    }

    Box(
        modifier = modifier.pointerInput(Unit) {
            // These variables outlive single gestures because the pointerInput block is keyed on
            // Unit and runs once.
            var previousAngle: Float? = null
            var inRingTouch = false

            fun angleOf(p: Offset, center: Offset): Float =
                atan2(p.y - center.y, p.x - center.x) * (180f / PI.toFloat())

            // A touch counts when it lies within a band of width outerR centred on radius innerR
            fun inRing(p: Offset, center: Offset, outerR: Float, innerR: Float): Boolean {
                val d = (p - center).getDistance()
                // Worked example: a 300×200 box gives min 200, outerR 72 and innerR 44, so the
                // band runs from 8 to 80 px from the centre.
                return d in (innerR - outerR / 2f)..(innerR + outerR / 2f)
            }

            while (true) {
                awaitPointerEventScope {
                    val down = awaitFirstDown()
                    down.consume()
                    val pressSize = this@pointerInput.size
                    val center = Offset(pressSize.width / 2f, pressSize.height / 2f)
                    val outerR = min(pressSize.width, pressSize.height) * 0.36f
                    val innerR = min(pressSize.width, pressSize.height) * 0.22f
                    inRingTouch = inRing(down.position, center, outerR, innerR)
                    // A touch outside the band leaves this scope, and the outer loop waits for the
                    // next press.
                    if (!inRingTouch) return@awaitPointerEventScope
                    previousAngle = angleOf(down.position, center)

                    while (true) {
                        val event = awaitPointerEvent()
                        // Only the first pointer is followed; other fingers are ignored.
                        val change = event.changes.first()
                        if (change.pressed) {
                            val prev = previousAngle
                            if (prev != null && inRingTouch) {
                                val cur = angleOf(change.position, center)
                                var delta = cur - prev
                                // Unwraps the jump across atan2's ±180 seam: prev 170 and cur -170
                                // give -340, which becomes +20.
                                if (delta > 180f) delta -= 360f
                                if (delta < -180f) delta += 360f
                                // Screen y points down, so a clockwise drag yields a positive
                                // delta, which matches the clockwise direction of rotate().
                                var newRot = rotation.value + delta
                                newRot = newRot.coerceIn(-90f, 90f)
                                // snapTo is a suspend call, so it is launched; it jumps without
                                // animating and cancels any running return animation.
                                coroutineScope.launch {
                                    rotation.snapTo(newRot)
                                }
                                previousAngle = cur
                            }
                            change.consume()
                        }
                        if (!change.pressed) {
                            // A later drag's snapTo interrupts this spring-back, so the next drag
                            // starts from whatever angle the wheel has reached.
                            coroutineScope.launch {
                                rotation.animateTo(
                                    targetValue = 0f,
                                    animationSpec = tween(800)
                                )
                            }
                            previousAngle = null
                            break
                        }
                    }
                }
            }
        },
        contentAlignment = Alignment.TopStart
    ) {
        // Centred and scaled to the full width, the image turns about its own centre by the
        // current angle.
        Image(
            painter = painterResource(R.drawable.u9_rc_wheel),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .rotate(rotation.value),
            contentScale = ContentScale.FillWidth
        )
    }
}
