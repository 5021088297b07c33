/*
 * Draws a steering-wheel image that the user turns by dragging along a ring around its center, and
 * reports the turn as Left, Right or Center. The pointer handler turns each drag step into an
 * angle change, clamps the running total to ±90 degrees and snaps an Animatable to it. Releasing
 * the wheel animates it back to 0 over 800 ms. The Animatable is the shared state: the Image reads
 * its value for rotation, and a LaunchedEffect keyed on that value maps it to a turn type through
 * a ±20 degree dead zone.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view.rc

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

@Composable
fun U8RCControlTurn(
    modifier: Modifier,
    onTurnChange: (U8RCControlTurnType) -> Unit
) {
    // Rotation in degrees. It is only written from coroutines in scope, because snapTo and
    // animateTo are suspend calls that cannot run inside the restricted awaitPointerEventScope.
    val rotationAngle = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()

    // 监听角度值的变化
    LaunchedEffect(rotationAngle.value) {
        Log.d("TAG", "U9RCControlTurn: ${rotationAngle.value}")
        // The effect restarts on every new angle value, so the callback fires again on each change
        // even when the type stays the same. For example, -25 gives Left and -15 gives Center.
        if (rotationAngle.value < -20) onTurnChange(U8RCControlTurnType.Left)
        else if (rotationAngle.value > 20) onTurnChange(U8RCControlTurnType.Right)
        else onTurnChange(U8RCControlTurnType.Center)
    }

    Box(
        modifier = modifier
            .pointerInput(Unit) {
                // These are kept outside the loop so they persist across gestures; previousAngle
                // is cleared on release.
                var previousAngle: Float? = null
                var isInRing = false

                // Each pass handles one touch from first down to release. Returning from
                // awaitPointerEventScope loops back to wait for the next touch.
                while (true) {
                    awaitPointerEventScope {
                        val down = awaitFirstDown().also { it.consume() }

                        val width = this@pointerInput.size.width
                        val height = this@pointerInput.size.height
                        val minDimension = minOf(width, height)

                        // With a 1000 px short side these are 360 and 220, so the accepted band
                        // runs from 40 to 400 px from the center.
                        val outerDiameter = minDimension * 0.36f
                        val innerDiameter = minDimension * 0.22f
                        val center = Offset(width / 2f, height / 2f)

                        // Only drags that start on the wheel's ring turn it
                        isInRing = (down.position - center).getDistance().let {
                            it in (innerDiameter - outerDiameter / 2f)..(innerDiameter + outerDiameter / 2f)
                        }

                        // A touch outside the band is ignored, and the loop waits for the next
                        // down.
                        if (!isInRing) return@awaitPointerEventScope

                        // atan2 gives radians in -π..π, converted here to degrees in -180..180,
                        // measured from the positive x axis with y pointing down.
                        previousAngle =
                            atan2(down.position.y - center.y, down.position.x - center.x) * (180 / PI).toFloat()

                        do {
                            val event = awaitPointerEvent()
                            // Only the first pointer's change drives the wheel.
                            event.changes.first().let { change ->
                                if (change.pressed) {
                                    val currentPosition = change.position
                                    if (previousAngle != null && isInRing) {
                                        val currentAngle =
                                            atan2(
                                                currentPosition.y - center.y,
                                                currentPosition.x - center.x
                                            ) * (180 / PI).toFloat()
                                        // The step between pointer angles is wrapped into
                                        // -180..180 so that crossing the ±180 seam does not jump.
                                        // Going from 170 to -170 gives -340, which is corrected to
                                        // +20.
                                        var angle = rotationAngle.value + (currentAngle - previousAngle!!).let {
                                            when {
                                                it > 180 -> it - 360
                                                it < -180 -> it + 360
                                                else -> it
                                            }
                                        }
                                        // The total turn is clamped to -90..90 degrees, so
                                        // dragging further has no effect.
                                        if (angle > 90) {
                                            angle = 90F
                                        }
                                        if (angle < -90) {
                                            angle = -90F
                                        }
                                        scope.launch {
                                            rotationAngle.snapTo(angle)
                                        }
                                        previousAngle = currentAngle
                                    }
                                    change.consume()
                                }
                                // On release the wheel animates back to 0. Each intermediate value
                                // passes through the effect, so Center is reported once the angle
                                // comes within ±20.
                                if (!change.pressed) {
                                    scope.launch {
                                        rotationAngle.animateTo(
                                            targetValue = 0f,
                                            animationSpec = tween(durationMillis = 800)
                                        )
                                    }
                                    previousAngle = null
                                    return@awaitPointerEventScope
                                }
                            }
                        } while (true)
                    }
                }
            }
    ) {
        // The image reads rotationAngle.value for its rotation, so it redraws on every snap and
        // every animation frame.
        Image(
            painter = painterResource(R.drawable.u8_rc_wheel),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .rotate(rotationAngle.value),
            contentScale = ContentScale.FillWidth
        )
    }
}
