/*
 * Draws the U9 sensor pairing screen as one composable that reads the step and scan progress from
 * SensorViewModel and reports taps through three callbacks. The current U9ConnectStep decides
 * which of two device images and which bouncing arrow are shown, and whether the back, reset and
 * next/done buttons are visible; the progress ring is drawn in every step. Sizes and offsets are
 * fractions of containerSize in pixels, converted to dp, so the caller must pass the measured
 * container size. The two private composables supply the dimmed background image and the 55 dp
 * tappable icon.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.batterbox.view.u9.model.SensorViewModel
import com.ixtania.syrobot.feature.batterbox.view.u9.model.U9ConnectStep
import com.ixtania.syrobot.util.common.convertPxToDp

import kotlin.math.roundToInt

private const val TAG = "U9ConnectContent"

@Composable
fun U9ConnectContent(
    viewModel: SensorViewModel,
    containerSize: IntSize,
    preClick: () -> Unit,
    nextClick: () -> Unit,
    resetClick: () -> Unit
) {
    // One infinite transition drives a float that moves linearly from 0 to -20 in 800 ms and then
    // back again. It is used as a dp y offset, so each arrow bobs up to 20 dp above its resting
    // place and returns.
    val infiniteTransition = rememberInfiniteTransition()
    val animateFloat = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = -20f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        )
    )
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // In the second-device steps the image choice is the reverse of the first-device block
        // below, so toggleDeviceOrder swaps which picture goes with which step. When it is true,
        // this step shows u9_connect_1.
        if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT2 ||
            viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_SUCCESS ||
            viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_FAIL
        ) {
            // Height is 70% of the container. For a container 1000 px tall that is 700 px, which
            // is passed through convertPxToDp.
            U9ConnectBg(
                modifier = Modifier
                    .align(Alignment.Center)
                    .height(convertPxToDp((containerSize.height * 0.7).roundToInt())),
                imageRes = if (viewModel.toggleDeviceOrder) R.drawable.u9_connect_1 else R.drawable.u9_connect_2
            )
            // The arrow is centred, then pushed right of centre by a start padding of 18% of the
            // width and lifted by a bottom padding of 20% of the height. The offset comes after
            // the size, so the bounce moves the drawn image without changing the layout.
            Image(
                painter = painterResource(id = R.drawable.jcbp_ble_arrow),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(
                        start = convertPxToDp((containerSize.width * 0.18).roundToInt()),
                        bottom = convertPxToDp((containerSize.height * 0.2).roundToInt())
                    )
                    .width(44.dp)
                    .height(60.dp)
                    .offset(y = animateFloat.value.dp),
                contentScale = ContentScale.FillBounds
            )
        }
        if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT1 ||
            viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_SUCCESS ||
            viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_FAIL
        ) {
            U9ConnectBg(
                modifier = Modifier
                    .align(Alignment.Center)
                    .height(convertPxToDp((containerSize.height * 0.7).roundToInt())),
                imageRes = if (!viewModel.toggleDeviceOrder) R.drawable.u9_connect_1 else R.drawable.u9_connect_2
            )
            // This mirrors the second-step arrow: an end padding of 15% of the width places it
            // left of centre.
            Image(
                painter = painterResource(id = R.drawable.jcbp_ble_arrow),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(
                        end = convertPxToDp((containerSize.width * 0.15).roundToInt()),
                        bottom = convertPxToDp((containerSize.height * 0.2).roundToInt())
                    )
                    .width(44.dp)
                    .height(60.dp)
                    .offset(y = animateFloat.value.dp),
                contentScale = ContentScale.FillBounds
            )
        }
        // Scanning progress ring
        Canvas(
            modifier = Modifier
                .align(Alignment.Center)
                .size(convertPxToDp((containerSize.height * 0.15).roundToInt()))
                .offset(
                    x = convertPxToDp((containerSize.width * 0.2).roundToInt()),
                    y = convertPxToDp((containerSize.height * 0.2).roundToInt())
                )
        ) {
            // The track ring uses a radius of half the smaller side and a stroke of a quarter of
            // it, centred on the radius. The band therefore spans 3/8 to 5/8 of that side from the
            // centre, so its outer eighth lies outside the canvas bounds.
            drawCircle(
                color = Color.LightGray,
                radius = size.minDimension / 2,
                style = Stroke(width = size.minDimension / 4)
            )
            // Progress is treated as a percentage, so 25 gives a 90° sweep and 100 closes the
            // circle. The sweep starts at the top (-90°) and runs clockwise. The arc box matches
            // the track ring so the two overlap, and the round cap extends each end by half the
            // stroke width.
            drawArc(
                color = Color(78, 190, 2),
                startAngle = -90f,
                sweepAngle = (360 * (viewModel.bleScanningProgress / 100f)),
                useCenter = false,
                topLeft = Offset(
                    center.x - size.minDimension / 2,
                    center.y - size.minDimension / 2
                ),
                size = Size(size.minDimension, size.minDimension),
                style = Stroke(width = size.minDimension / 4, cap = StrokeCap.Round)
            )
        }
        // The back button exists only in the second-device steps, so there is no previous action
        // from the first device.
        if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT2 ||
            viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_FAIL ||
            viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_SUCCESS
        ) {
            U9ConnectStep(
                modifier = Modifier
                    .padding(start = 60.dp, bottom = 50.dp)
                    .size(55.dp)
                    .align(Alignment.BottomStart),
                R.drawable.jcbp_ble_pre,
                preClick
            )
        }
        // The right-hand column stacks the tips image, the reset button and the next/done button
        // from top to bottom.
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 60.dp, bottom = 50.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(id = R.drawable.u9_connect_device_tips),
                contentDescription = "",
                modifier = Modifier.width(55.dp),
                contentScale = ContentScale.FillWidth
            )
            Spacer(modifier = Modifier.height(30.dp))

            // The reset button is hidden with zero alpha rather than removed, so the column keeps
            // the same layout in every step. A transparent image still receives taps, so the click
            // handler repeats the step check before calling resetClick.
            U9ConnectStep(
                modifier = Modifier.alpha(if (
                    viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_FAIL ||
                    viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_FAIL ||
                    viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_SUCCESS ||
                    viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_SUCCESS
                ) 1f else 0f),
                R.drawable.jcbp_ble_reset
            ) {
                if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_FAIL ||
                    viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_FAIL ||
                    viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_SUCCESS ||
                    viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_SUCCESS
                ) {
                    resetClick()
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            // This button is visible only after a success. CONNECT1_SUCCESS shows the next icon
            // and every other step shows the done icon, which is only seen in CONNECT2_SUCCESS. As
            // with reset, the handler ignores taps made while the button is transparent.
            U9ConnectStep(
                modifier = Modifier.alpha(
                    if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_SUCCESS ||
                        viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_SUCCESS
                    ) 1f else 0f
                ),
                imageRes = if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_SUCCESS) {
                    R.drawable.jcbp_ble_next
                } else {
                    R.drawable.jcbp_ble_done
                }
            ) {
                if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_SUCCESS ||
                    viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_SUCCESS
                ) {
                    nextClick()
                }
            }
        }
    }
}

/**
 * Draws the device image scaled to the height given by the modifier, over a black background at
 * 40% opacity that fills the image's bounds.
 */
@Composable
private fun U9ConnectBg(modifier: Modifier, imageRes: Int) {
    Image(
        painter = painterResource(id = imageRes),
        contentDescription = "",
        modifier = modifier
            .background(Color.Black.copy(0.4f)),
        contentScale = ContentScale.FillHeight
    )
}

/**
 * This is the shared tap target. The caller's modifier comes first, then a fixed 55 dp size and a
 * click with no ripple, so an alpha set by the caller does not block clicks. Remembering the
 * interaction source keeps one instance across recompositions.
 */
@Composable
private fun U9ConnectStep(
    modifier: Modifier,
    imageRes: Int,
    onClick: () -> Unit
) {
    Image(
        painter = painterResource(id = imageRes),
        contentDescription = "",
        modifier = modifier
            .size(55.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentScale = ContentScale.FillBounds
    )
}
