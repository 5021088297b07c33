/*
 * Draws a circular joystick: a fixed background disc with a smaller draggable stick disc on top,
 * and reports the stick position as two normalized values. Drag deltas add up into an unclamped
 * finger position. That position is turned into polar form, clamped to the outer radius, and
 * stored as a Cartesian offset from the centre, which moves the stick. The stick's placed position
 * is then read back and passed to onValueChange. Ending or cancelling a drag resets all state, so
 * the stick returns to centre.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.feature.batterbox.view.u9.data.SensorColor
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

@Composable
fun U9JoyStick(
    modifier: Modifier = Modifier,
    size: Dp = 170.dp,
    stickSize: Dp = 40.dp,
    onValueChange: (Float, Float) -> Unit = { x, y -> }
) {
    // Runs once when this call enters composition, since the key Unit never changes.
    LaunchedEffect(Unit) {
        Log.d("Recomposition", "U9JoyStick recomposed!")
    }
    Box(
        modifier = modifier.size(size)
    ) {
        LaunchedEffect(Unit) {
            Log.d("Recomposition", "U9JoyStick Box recomposed!")
        }
        val density = LocalDensity.current

        // Half the outer size; with the default 170dp this is 85dp in pixels, so a stick at the
        // clamp edge reports ±1.
        val maxJoystickRadius = with(density) { (size / 2F).toPx() }

        // Top-left corner that centres the stick: (170 - 40) / 2 = 65dp with the defaults; every
        // offset is measured from here.
        val joyStickCenterX = with(density) { ((size - stickSize) / 2F).toPx() }
        val joyStickCenterY = with(density) { ((size - stickSize) / 2F).toPx() }

        // Tracks the finger even past the outer circle, so clamping applies only to mX/mY and a
        // drag beyond the rim must come back before the stick moves inward.
        val offsetX = remember { mutableStateOf(joyStickCenterX) }
        val offsetY = remember { mutableStateOf(joyStickCenterY) }

        val polarRadius = remember { mutableStateOf(0F) }
        val polarTheta = remember { mutableStateOf(0F) }

        // Clamped displacement from centre that is actually drawn; 0,0 means centred.
        val mX = remember { mutableStateOf(0F) }
        val mY = remember { mutableStateOf(0F) }

        // JoyStick Background
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(SensorColor.White),
        )

        // The lambda form of offset reads mX/mY during placement, so drag updates move the stick
        // without recomposing this content.
        Box(
            modifier = Modifier
                .offset {
                    IntOffset(
                        (mX.value + joyStickCenterX).roundToInt(),
                        (mY.value + joyStickCenterY).roundToInt()
                    )
                }
                .size(stickSize)
                .clip(CircleShape)
                .background(SensorColor.BgDark)
                .pointerInput(Unit) {
                    // Shared by drag end and cancel so both return every value to the centred
                    // state.
                    val recentre = {
                        offsetX.value = joyStickCenterX
                        offsetY.value = joyStickCenterY
                        polarRadius.value = 0F
                        polarTheta.value = 0F
                        mX.value = 0F
                        mY.value = 0F
                    }
                    detectDragGestures(
                        onDragEnd = recentre,
                        onDragCancel = recentre
                    ) { change, dragAmount ->
                        val radiusX = offsetX.value + dragAmount.x - joyStickCenterX
                        // Displacement from centre after this delta is applied, still unclamped.
                        val radiusY = offsetY.value + dragAmount.y - joyStickCenterY
                        change.consume()
                        // Shift atan into the left half-plane quadrants
                        polarTheta.value = if (radiusX < 0F && radiusY >= 0F) {
                            // Example: displacement (-30, 40) gives atan(-1.333) = -0.927, plus π
                            // = 2.214 rad, whose cos and sin times 50 give back (-30, 40).
                            atan(radiusY / radiusX) + PI.toFloat()
                        } else if (radiusX < 0F && radiusY < 0F) {
                            atan(radiusY / radiusX) - PI.toFloat()
                        } else if (radiusX == 0F && radiusY == 0F) {
                            // Avoids atan(0/0), which would be NaN.
                            0F
                        } else {
                            // Covers the right half-plane and x = 0 with y nonzero, where y/x is
                            // ±infinity and atan gives ±π/2.
                            atan(radiusY / radiusX)
                        }
                        polarRadius.value = sqrt(radiusX.pow(2) + radiusY.pow(2))
                        offsetX.value += dragAmount.x
                        offsetY.value += dragAmount.y
                        // Keep the stick inside the outer circle
                        val (mx, my) = if (polarRadius.value > maxJoystickRadius) {
                            // Example: a 100dp drag right with an 85dp limit keeps theta 0 and
                            // yields (85dp, 0).
                            polarToCartesian(maxJoystickRadius, polarTheta.value)
                        } else {
                            polarToCartesian(polarRadius.value, polarTheta.value)
                        }
                        mX.value = mx
                        mY.value = my
                    }
                }.onGloballyPositioned {
                    // Within the outer Box this equals the rounded offset, so subtracting the
                    // centre recovers mX/mY; it also fires on first layout, reporting 0,0.
                    val offset = it.positionInParent()
                    val finalX = (offset.x - joyStickCenterX)
                    val finalY = (offset.y - joyStickCenterY)
                    // Normalized position, y axis pointing up
                    onValueChange.invoke(finalX / maxJoystickRadius, -finalY / maxJoystickRadius)
                },
        ) {
            LaunchedEffect(Unit) {
                Log.d("Recomposition", "U9JoyStick JoyStick Bg recomposed!")
            }
        }
    }
}

/**
 * Theta is in radians; y grows downward, matching screen coordinates.
 */
private fun polarToCartesian(radius: Float, theta: Float): Pair<Float, Float> {
    val x = (radius * cos(theta))
    val y = (radius * sin(theta))
    return Pair(x, y)
}

@Preview
@Composable
fun PreviewJoyStick() {
    U9JoyStick()
}
